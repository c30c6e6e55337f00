/*
 * Plain holder for a card's 8-byte id, 2-byte code, type, balance, last area code and update
 * number.
 */
package app.history;

public class CardRecord {
    public byte[] idBytes = new byte[8];
    public byte[] codeBytes = new byte[2];
    public int type = 0;
    public int balance = 0;
    public int lastAreaCode = 0;
    public int updateNumber = 0;
}
