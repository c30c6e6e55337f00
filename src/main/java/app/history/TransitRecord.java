/*
 * Holds one card history entry as public fields and turns its numeric codes into Japanese display
 * labels. Two static tables, filled once when the class loads, map machine-type and usage-type
 * codes to labels, and toString looks up machineType and usageType in them. readBigEndian builds
 * multi-byte integers from a raw buffer, and three static predicates sort usage codes into groups.
 */
package app.history;

import android.util.SparseArray;

public class TransitRecord {
    /**
     * Keyed by machine-type code, and several codes share one label, such as 0x07, 0x08 and 0x12.
     * A code with no entry makes get return null, which toString prints as the text null.
     */
    public static final SparseArray<String> machineNames = new SparseArray<>();

    static {
        machineNames.put(0x03, "乗継精算機");
        machineNames.put(0x04, "携帯型端末");
        machineNames.put(0x05, "バス/路面等");
        machineNames.put(0x07, "券売機");
        machineNames.put(0x08, "券売機");
        machineNames.put(0x09, "入金機");
        machineNames.put(0x12, "券売機");
        machineNames.put(0x14, "券売機等");
        machineNames.put(0x15, "券売機等");
        machineNames.put(0x16, "改札機");
        machineNames.put(0x17, "簡易改札機");
        machineNames.put(0x18, "窓口端末");
        machineNames.put(0x19, "窓口端末");
        machineNames.put(0x1A, "改札端末");
        machineNames.put(0x1B, "携帯電話");
        machineNames.put(0x1C, "乗継精算機");
        machineNames.put(0x1D, "連絡改札機");
        machineNames.put(0x1F, "簡易入金機");
        machineNames.put(0x20, "窓\u2f1d端末(名鉄)");
        machineNames.put(0x21, "精算機");
        machineNames.put(0x22, "窓\u2f1d処理機/簡易改札機/バス等");
        machineNames.put(0x23, "新幹線改札機");
        machineNames.put(0x24, "\u2f9e内補充券発\u2f8f機");
        machineNames.put(0x46, "VIEW ALTTE");
        machineNames.put(0x48, "ポイント交換機(nimoca)");
        machineNames.put(0xC7, "物販端末");
        machineNames.put(0xC8, "自販機");
    }

    /**
     * SparseArray keeps its keys sorted, so putting 0x84 and 0x85 after 0xCB does not affect
     * lookups.
     */
    public static final SparseArray<String> usageNames = new SparseArray<>();

    static {
        usageNames.put(0x01, "運賃支払(改札出場)");
        usageNames.put(0x02, "チャージ");
        usageNames.put(0x03, "券購入");
        usageNames.put(0x04, "精算");
        usageNames.put(0x05, "精算 (入場精算)");
        usageNames.put(0x06, "窓出 (改札窓口処理)");
        usageNames.put(0x07, "新規 (新規発行)");
        usageNames.put(0x08, "控除 (窓口控除)");
        usageNames.put(0x0D, "バス (PiTaPa系)");
        usageNames.put(0x0F, "バス (IruCa系)");
        usageNames.put(0x10, "バス/路\u2faf等");
        usageNames.put(0x11, "再発 (再発行処理)");
        usageNames.put(0x13, "支払 (新幹線利用)");
        usageNames.put(0x14, "入A (入場時オートチャージ)");
        usageNames.put(0x15, "出A (出場時オートチャージ)");
        usageNames.put(0x1F, "入金 (バスチャージ)");
        usageNames.put(0x23, "券購 (バス路面電車企画券購入)");
        usageNames.put(0x46, "物販");
        usageNames.put(0x48, "特典 (特典チャージ)");
        usageNames.put(0x49, "入金 (レジ入金)");
        usageNames.put(0x4A, "物販取消");
        usageNames.put(0x4B, "入物 (入場物販)");
        usageNames.put(0xC6, "物現 (現金併用物販)");
        usageNames.put(0xCB, "入物 (入場現金併用物販)");
        usageNames.put(0x84, "精算 (他社精算)");
        usageNames.put(0x85, "精算 (他社入場精算)");
    }

    public int machineType;
    public int usageType;
    public int year;
    public int month;
    public int day;
    public String category;
    public int fare;
    public int balance;
    public int sequence;
    public byte region;
    public byte exitLineCode;
    public byte entryLineCode;
    public String busStopName;
    public byte exitStationCode;
    public byte entryStationCode;
    public String entryStationName;
    public int busLineId;
    public int busStopCode;
    public String exitStationName;
    public int minute;
    public int hour;

    /**
     * Reads one byte for each entry of indexes, each taken as an offset from buffIndex, with the
     * first listed byte most significant. Masking with 0xFF keeps bytes above 0x7F from
     * sign-extending. Example: bytes 0x01 and 0x2C at buffIndex+10 and +11 with indexes (10, 11)
     * give 1, then (1<<8)+0x2C = 300. Listing them as (11, 10) gives 0x2C01. No indexes returns 0.
     */
    public static int readBigEndian(byte[] buffer, int buffIndex, int... indexes){
        int result = 0;
        for(int i=0; i<indexes.length; ++i){
            result = (result << 8) + (buffer[indexes[i] + buffIndex] & 0xFF);
        }
        return result;
    }

    /**
     * Returns true only for 0x46, 0x4A, 0x4B, 0xC6 and 0xCB, and every other code falls through to
     * false.
     */
    public static boolean isGoodsPurchase(int usageType){
        switch (usageType){
            case 0x46:
            case 0x4A:
            case 0x4B:
            case 0xC6:
            case 0xCB:
                return true;
        }
        return false;
    }

    /**
     * The code sets of the three predicates do not overlap, so at most one of them is true for any
     * code.
     */
    public static boolean isBusRelated(int usageType){
        switch (usageType){
            case 0x0D:
            case 0x0F:
            case 0x1F:
            case 0x23:
                return true;
        }
        return false;
    }

    public static boolean isSpecialType(int usageType){
        switch (usageType){
            case 0x02: // Charge
            case 0x48: // Campaign
            case 0x49: // Deposit
                return true;
        }
        return false;
    }

    /**
     * Fare, time of day, station, line and bus fields are left out. Date parts have no zero
     * padding, so month 3 prints as 3.
     */
    @Override
    public String toString(){
        // The record is printed as sequence, machine name, usage name, category, date, balance and
        // region. Region is a signed byte, so values above 0x7F print as negatives.
        return "" +
                sequence
                + "," + machineNames.get(machineType)
                + "," + usageNames.get(usageType)
                + "," + category
                + "," + year + "/" + month + "/" + day
                + "," + "残：" + balance+"円"
                + ",region:" + region
                ;
    }
}
