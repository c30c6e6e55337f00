/*
 * Row data for InfoListAdapter: id, title, detail text and a selection flag.
 */
package app.history;

public class InfoItem {
    public int id;
    public String title;
    public String detail;
    public Boolean selected;
}
