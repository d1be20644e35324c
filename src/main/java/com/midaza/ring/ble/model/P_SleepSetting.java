/*
 * Holds sleep state changes as the date header followed by 4-byte items. Each item is a minute
 * value, a 12-bit reserve and a mode where 0 means leaving sleep and 1 means entering it. Parsing
 * and serialization follow P_SleepData: the byte length is checked against the header count before
 * decoding, and toBytes rejects a header count that differs from the list size.
 */
package com.midaza.ring.ble.model;

import com.midaza.ring.ble.protocol.ParseException;
import com.midaza.ring.ble.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 在P_Header32_1_6_4_5_16后面直接加Item数组
 *
 * uint8[4]:
 * minutes 16bit     高字节在前
 * reserve 12bit
 * mode: 4bit
 * 0：退出睡眠
 * 1：进入睡眠
 * 表示睡眠改变
 *
 */
public class P_SleepSetting {

    private P_Header32_1_6_4_5_16 header;
    private List<Item> items;

    /**
     * The list is kept by reference and the header count is set from its size now. Later changes
     * to the list make toBytes throw, and a null list leaves the count as it was.
     */
    public P_SleepSetting(P_Header32_1_6_4_5_16 header, List<Item> items) {
        this.header = header;
        this.items = items;
        if (items != null) {
            this.header.setItemCount(items.size());
        }
    }

    public P_SleepSetting(byte[] bytes) throws ParseException {
        byte[] headerBytes = new byte[4];
        System.arraycopy(bytes, 0, headerBytes, 0, headerBytes.length);
        header = new P_Header32_1_6_4_5_16(headerBytes);
        // Two items require 4 + 2*4 = 12 bytes; a mismatch is rejected before any item is decoded.
        if (bytes.length != 4 + header.getItemCount() * 4) {
            throw new ParseException("SleepSetting bytes size error!");
        }
        // With a count of 0, items remains null and toBytes writes only the header.
        if (header.getItemCount() > 0) {
            items = new ArrayList<>();
            int offset = 4;
            for (int i = 0; i < header.getItemCount(); i++) {
                byte[] iBytes = new byte[4];
                System.arraycopy(bytes, offset, iBytes, 0, iBytes.length);
                items.add(new Item(iBytes));
                offset += iBytes.length;
            }
        }
    }

    public byte[] toBytes() {
        ByteArrayBuffer buf = new ByteArrayBuffer(4);
        if (header == null) {
            throw new IllegalStateException("header is not init!");
        }
        byte[] headerBytes = header.toBytes();
        buf.append(headerBytes, 0, headerBytes.length);
        if (items != null) {
            // Keeps the header count consistent with the items written after it.
            if (header.getItemCount() != items.size()) {
                throw new RuntimeException("header.itemCount != items.size()");
            }
            for (Item i : items) {
                byte[] iBytes = i.toBytes();
                buf.append(iBytes, 0, iBytes.length);
            }
        }
        return buf.toByteArray();
    }

    public P_Header32_1_6_4_5_16 getHeader() {
        return header;
    }

    public List<Item> getItems() {
        return items;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(P_SleepSetting.class.getSimpleName() + "{\n");
        sb.append(header == null ? "header----null" : Utils.getString(header));
        sb.append("\nitems:[\n");
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    sb.append("\n");
                }
                Item item = items.get(i);
                sb.append("\t" + Utils.getString(item));
            }
        }

        sb.append("\n\t]\n}");
        return sb.toString();
    }

    public static class Item {
        //分钟数 16bit
        private int minutes
                , reserve /*保留：12bit*/
                , mode;   /*模式 4bit  0：退出睡眠, 1：进入睡眠*/

        public Item(int minutes, int reserve, int mode) {
            Utils.checkMaxValue("minutes", minutes, 16);
            Utils.checkMaxValue("reserve", reserve, 12);
            Utils.checkMaxValue("mode", mode, 4);
            this.minutes = minutes;
            this.reserve = reserve;
            this.mode = mode;
        }

        public Item(byte[] bytes) throws ParseException {
            if (bytes == null || bytes.length != 4) {
                throw new ParseException("SleepData Item bytes null or size != 4");
            }
            // Uses the same bit layout as the sleep data items: big-endian minutes, a 12-bit
            // reserve spanning byte 2 and the high nibble of byte 3, and mode in the low nibble.
            minutes = (Utils.checkNotMinus((bytes[0] << 8), 16)) | (Utils.checkNotMinus(bytes[1], 8));
            reserve = (Utils.checkNotMinus((bytes[2] << 4), 12)) | (Utils.checkNotMinus(bytes[3] >> 4, 4));
            mode = (Utils.checkNotMinus(bytes[3] & 0x0f, 4));
        }

        public byte[] toBytes() {
            // Entering sleep at minute 1380 packs to 0x05 0x64 0x00 0x01.
            byte[] bytes = new byte[]{(byte) (minutes >> 8), (byte) (minutes & 0xFF), //
                    (byte) (reserve >> 4), //
                    (byte) (((reserve & 0x0F) << 4) | mode)//
            };
            return bytes;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getReserve() {
            return reserve;
        }

        public int getMode() {
            return mode;
        }

        public String convertTime() {
            // Hours are the integer quotient and minutes the remainder, so 1380 renders as 23点0分.
            return minutes / 60 + "点" + (minutes % 60) + "分";
        }

        /**
         * 睡眠改变
         * 0：退出睡眠
         * 1：进入睡眠
         */
        public String convertMode() {
            // Only 0 and 1 are named; any other mode is reported as unknown.
            return mode == 1 ? "进入睡眠" : (mode == 0 ? "退出睡眠" : "未知Mode");
        }
    }
}
