package app.history;

/**
 * Bus stop row; the name fields stay null until assigned, and the ids start at 0.
 */
public class StationRecord {
    public int stopCode = 0;
    public int lineId = 0;
    public String companyName;
    public String stopName;
    public String lineName;
}
