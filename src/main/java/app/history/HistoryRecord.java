package app.history;

/**
 * kind, terminalId and status are signed bytes, so values above 127 read as negative.
 */
public class HistoryRecord {
    public byte kind;
    public byte terminalId;
    public byte status;
    public String terminalName;
    public String processName;
    public String note;
}
