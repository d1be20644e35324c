/*
 * Packs a date and an item count into 4 bytes. The first two bytes hold 1 reserve bit, a 6-bit
 * year, a 4-bit month and a 5-bit day, followed by a big-endian 16-bit count. The sleep packets
 * use it as their header and fill the count from their item list.
 */
package com.midaza.ring.ble.model;

import com.midaza.ring.ble.protocol.ParseException;
import com.midaza.ring.ble.utils.Utils;

public class P_Header32_1_6_4_5_16 {
    private int dateReserve/*日期-保留位 1 bit*/
            , dateYear/*日期-年 6 bit*/
            , dateMonth/*日期-月 4 bit*/
            , dateDay/*日期-日 5 bit*/;

    private int itemCount/*item 数量 16 bit*/;

    /**
     * itemCount is not a parameter; it stays 0 until setItemCount is called.
     */
    public P_Header32_1_6_4_5_16(int dateReserve, int dateYear, int dateMonth, int dateDay) {
        Utils.checkMaxValue("dateReserve", dateReserve, 1);
        Utils.checkMaxValue("dateYear", dateYear, 6);
        Utils.checkMaxValue("dateMonth", dateMonth, 4);
        Utils.checkMaxValue("dateDay", dateDay, 5);
        Utils.checkMaxValue("itemCount", itemCount, 16);
        this.dateReserve = dateReserve;
        this.dateYear = dateYear;
        this.dateMonth = dateMonth;
        this.dateDay = dateDay;
    }

    public P_Header32_1_6_4_5_16(byte[] bytes) throws ParseException {
        if (bytes == null || bytes.length != 4) {
            throw new ParseException("SportsData Header bytes null or size != 4");
        }
        dateReserve = (bytes[0] >> 7) & 1;
        dateYear = (bytes[0] >> 1) & Utils.maxValue(6);
        // The month straddles the byte boundary: its top bit is bit 0 of byte 0 and its low 3 bits
        // are bits 7-5 of byte 1. So month 3 with year 5 gives byte 0 as 0x0A, and byte 1 as 0x60
        // plus the day.
        dateMonth = (Utils.checkNotMinus((bytes[0] & 0x01) << 3, 4)) | (Utils.checkNotMinus(bytes[1] >> 5, 3));
        dateDay = (bytes[1] & Utils.maxValue(5));
        itemCount = (Utils.checkNotMinus(bytes[2] << 8, 16)) | (Utils.checkNotMinus(bytes[3], 8));
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[]{(byte) ((dateReserve << 7) | (dateYear << 1) | (dateMonth >> 3)),//
                (byte) (((dateMonth & Utils.maxValue(3)) << 5) | dateDay),//
                (byte) (itemCount >> 8),
                (byte) (itemCount & 0xff)};
        return bytes;
    }

    public int getDateReserve() {
        return dateReserve;
    }

    public int getDateYear() {
        return dateYear;
    }

    public int getDateMonth() {
        return dateMonth;
    }

    public int getDateDay() {
        return dateDay;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
