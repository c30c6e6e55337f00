package app.history;

/**
 * areaCode, stationCode and lineCode are signed bytes, so values above 127 read as negative.
 */
public class HistoryRecord {
    public byte areaCode;
    public byte stationCode;
    public byte lineCode;
    public String companyName;
    public String lineName;
    public String stationName;
}
