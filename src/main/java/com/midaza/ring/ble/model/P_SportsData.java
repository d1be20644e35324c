/*
 * Parses and builds a sports record made of a 4-byte header followed by 8-byte items, each packing
 * its fields at bit level. The byte-array constructor copies out the header, checks that the total
 * length matches the header's item count, and then cuts one Item from each 8-byte slice in order.
 * The other constructor takes a ready Header and list and makes the header's count agree with the
 * list. toBytes writes the header bytes and then each item's bytes, so its output can be read back
 * by the byte-array constructor.
 */
package com.midaza.ring.ble.model;

import com.midaza.ring.ble.protocol.ParseException;
import com.midaza.ring.ble.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class P_SportsData {
    /**
     * Parsed or supplied header; toBytes requires its itemCount to equal items.size() whenever
     * items is non-null.
     */
    private Header header;
    /**
     * Null after parsing a record whose itemCount is 0, or when built with a null list; otherwise
     * it holds one entry per 8-byte slice.
     */
    private List<Item> items;

    /**
     * 1 sportsData parse
     */
    public P_SportsData(byte[] bytes) throws ParseException {
        //1 header
        byte[] headerBytes = new byte[4];
        // Null input throws NullPointerException and fewer than 4 bytes throws
        // IndexOutOfBoundsException here, before the length check.
        System.arraycopy(bytes, 0, headerBytes, 0, 4);
        header = new Header(headerBytes);

        // The length must match exactly: 4 header bytes plus 8 per item, so itemCount 3 needs 28
        // bytes and both longer and shorter arrays are rejected.
        if (bytes.length != 4 + header.getItemCount() * 8) {
            throw new ParseException("SportsData bytes size error!");
        }

        // With itemCount 0 the list is left null rather than empty.
        if (header.itemCount > 0) {
            int offset = 4;
            items = new ArrayList<Item>();
            for (int i = 0; i < header.getItemCount(); i++) {
                byte[] item = new byte[8];
                System.arraycopy(bytes, offset, item, 0, 8);
                items.add(new Item(item));
                // Item i therefore starts at byte 4 + 8*i, e.g. the third item at 20.
                offset += 8;
            }
        }
    }


    /**
     * Overwrites itemCount on the passed Header object itself, so toBytes's count check passes;
     * with a null list the header keeps its own count.
     */
    public P_SportsData(Header header, List<P_SportsData.Item> items) {
        this.header = header;
        this.items = items;
        if (items != null) {
            this.header.itemCount = items.size();
        }
    }


    /**
     * P_SportsData转byte[]
     */
    public byte[] toBytes() {
        // The buffer starts with room for the header and grows as item bytes are appended.
        ByteArrayBuffer buffer = new ByteArrayBuffer(4);

        if (header == null) {
            throw new IllegalStateException("header is not init!");
        }
        byte[] headerBytes = header.toBytes();
        buffer.append(headerBytes, 0, headerBytes.length);

        // A null list writes only the 4 header bytes.
        if (items != null) {

            // The count must agree with the list, because the parsing constructor computes the
            // expected length from the header's count.
            if (header.itemCount != items.size()) {
                throw new RuntimeException("header.itemCount != items.size()");
            }

            for (Item item : items) {
                byte[] itemBytes = item.toBytes();
                buffer.append(itemBytes, 0, itemBytes.length);
            }
        }


        return buffer.toByteArray();
    }

    public Header getHeader() {
        return header;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Four bytes: byte 0 holds dateReserve in bit 7, dateYear in bits 1–6 and the top bit of the
     * 4-bit month in bit 0; byte 1 holds the month's low 3 bits in bits 5–7 and dateDay in bits
     * 0–4; byte 2 is reserve and byte 3 is itemCount.
     */
    public static class Header {
        private int dateReserve;
        private int dateYear;
        private int dateMonth;
        private int dateDay;
        private int reserve;
        private int itemCount;


        public Header(byte[] bytes) throws ParseException {
            if (bytes == null || bytes.length != 4) {
                throw new ParseException("SportsData Header bytes null or size != 4");
            }
            dateReserve = bytes[0] >> 7;
            dateYear = (bytes[0] >> 1) & Utils.maxValue(6);
            // The month is put back together from bit 0 of byte 0, shifted up 3, OR-ed with bits
            // 5–7 of byte 1.
            dateMonth = Utils.checkNotMinus(((bytes[0] & 1) << 3), 4) | Utils.checkNotMinus((bytes[1] >> 5), 3);
            dateDay = bytes[1] & Utils.maxValue(5);
            reserve = bytes[2];
            itemCount = bytes[3];
        }


        /**
         * itemCount stays 0 here; P_SportsData(Header, List) sets it from the item list.
         */
        public Header(int dateReserve, int dateYear, int dateMonth, int dateDay, int reserve) {
            Utils.checkMaxValue("dateReserve", dateReserve, 1);
            Utils.checkMaxValue("dateYear", dateYear, 6);
            Utils.checkMaxValue("dateMonth", dateMonth, 4);
            Utils.checkMaxValue("dateDay", dateDay, 5);
            Utils.checkMaxValue("reserve", reserve, 8);
            Utils.checkMaxValue("itemCount", itemCount, 8);

            this.dateReserve = dateReserve;
            this.dateYear = dateYear;
            this.dateMonth = dateMonth;
            this.dateDay = dateDay;
            this.reserve = reserve;
        }

        public byte[] toBytes() {
            byte[] header = new byte[4];
            // month >> 3 keeps only its top bit for bit 0. Example: month 12 (binary 1100) sets
            // bit 0 of byte 0, and its low bits 100 become 0x80 in byte 1, OR-ed with the day.
            header[0] = (byte) ((dateReserve << 7) | (dateYear << 1) | (dateMonth >> 3));
            header[1] = (byte) (((dateMonth & Utils.maxValue(3)) << 5) | dateDay);
            header[2] = (byte) (reserve);
            // The cast keeps only the low 8 bits of itemCount.
            header[3] = (byte) itemCount;
            return header;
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

        public int getReserve() {
            return reserve;
        }

        public int getItemCount() {
            return itemCount;
        }
    }


    /**
     * Eight bytes: offset is 11 bits (byte 0 and bits 5–7 of byte 1), mode 2 bits (bits 3–4 of
     * byte 1), stepCount 12 bits (bits 0–2 of byte 1, byte 2, bit 7 of byte 3), activeTime 4 bits
     * (bits 3–6 of byte 3), calory 19 bits (bits 0–2 of byte 3, bytes 4–5) and distance 16 bits
     * high byte first in bytes 6–7.
     */
    public static class Item {
        private int offset;
        private int mode;
        private int stepCount;
        private int activeTime;
        private int calory;
        private int distance;


        public Item(byte[] bytes) throws ParseException {
            if (bytes == null || bytes.length != 8) {
                throw new ParseException("SportsData Item bytes null or size != 8");
            }
            // Each field is rebuilt by shifting its pieces back to their bit positions and joining
            // them. Distance is byte 6 as the high byte plus byte 7.
            offset = Utils.checkNotMinus((bytes[0] << 3), 11) | Utils.checkNotMinus(bytes[1] >> 5, 3);
            mode = (bytes[1] >> 3) & 3;
            stepCount = Utils.checkNotMinus((bytes[1] & 7) << 9, 12) | Utils.checkNotMinus(bytes[2] << 1, 9) | Utils.checkNotMinus(bytes[3] >> 7, 1);
            activeTime = (bytes[3] >> 3) & Utils.maxValue(4);
            calory = Utils.checkNotMinus((bytes[3] & Utils.maxValue(3)) << 16, 19) | Utils.checkNotMinus(bytes[4] << 8, 16) | Utils.checkNotMinus(bytes[5], 8);
            distance = Utils.checkNotMinus(bytes[6] << 8, 16) + Utils.checkNotMinus(bytes[7], 8);
        }


        /**
         * The widths given to Utils.checkMaxValue are each field's bit width in the 8-byte layout.
         */
        public Item(int offset, int mode, int stepCount, int activeTime, int calory, int distance) {
            Utils.checkMaxValue("offset", offset, 11);
            Utils.checkMaxValue("mode", mode, 2);
            Utils.checkMaxValue("stepCount", stepCount, 12);
            Utils.checkMaxValue("activeTime", activeTime, 4);
            Utils.checkMaxValue("calory", calory, 19);
            Utils.checkMaxValue("distance", distance, 16);

            this.offset = offset;
            this.mode = mode;
            this.stepCount = stepCount;
            this.activeTime = activeTime;
            this.calory = calory;
            this.distance = distance;
        }

        /**
         * 2 item to byte[]
         */
        public byte[] toBytes() {
            byte[] item = new byte[8];
            item[0] = (byte) (offset >> 3);
            // Example: stepCount 1000 gives 1000 >> 9 = 1 in bits 0–2 here, then (1000 >> 1) &
            // 0xff = 244 in byte 2 and 1000 & 1 = 0 in bit 7 of byte 3; decoding gives 512 + 488 +
            // 0 = 1000.
            item[1] = (byte) (((offset & Utils.maxValue(3)) << 5) + (mode << 3) + (stepCount >> 9));
            item[2] = (byte) ((stepCount >> 1) & 0xff);
            // calory >> 16 puts the top 3 of its 19 bits into bits 0–2; bytes 4 and 5 carry the
            // lower 16.
            item[3] = (byte) (((stepCount & 1) << 7) | (activeTime << 3) | (calory >> 16));
            item[4] = (byte) ((calory >> 8) & 0xff);
            item[5] = (byte) (calory & 0xff);
            item[6] = (byte) ((distance >> 8));
            item[7] = (byte) (distance & 0x00ff);
            return item;
        }

        public int getOffset() {
            return offset;
        }

        public int getMode() {
            return mode;
        }

        public int getStepCount() {
            return stepCount;
        }

        public int getActiveTime() {
            return activeTime;
        }

        public int getCalory() {
            return calory;
        }

        public int getDistance() {
            return distance;
        }

        public String convertTime() {
            // offset counts 15-minute slots. Example: offset 38 gives 570 minutes, formatted as
            // hour 9 and minute 30.
            int min = offset * 15;
            return (min / 60) + "点" + (min % 60) + "分钟";
        }
    }


    @Override
    public String toString() {
        // A null header prints a placeholder and a null list prints empty brackets. Items are
        // tab-indented with newlines between them.
        StringBuilder builder = new StringBuilder(P_SportsData.class.getSimpleName() + "{\n");
        builder.append(header == null ? "header----null" : Utils.getString(header));
        builder.append("\nitems:[\n");
        if (this.items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    builder.append("\n");
                }
                Item item = items.get(i);
                builder.append("\t" + Utils.getString(item));
            }
        }
        builder.append("\n\t]\n}");

        return builder.toString();
    }
}
