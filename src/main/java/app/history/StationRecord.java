package app.history;

/**
 * Station row; the name fields stay null until assigned, and the ids start at 0.
 */
public class StationRecord {
    public int code = 0;
    public int id = 0;
    public String name;
    public String nameKana;
    public String lineName;
}
