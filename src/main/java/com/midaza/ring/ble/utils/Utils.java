package com.midaza.ring.ble.utils;

import com.midaza.abc.log.debug.ALogger;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;

public class Utils {
	
	/**
	 * Return the size of a data structure like String, Array, Collection.
	 * 返回对象的数量
	 * @param object
	 * @return 0 if object is null or not a valid data structure
	 */
	@SuppressWarnings("rawtypes")
	public static int getSize(Object object) {
		// Any other type, and null, yields 0.
		int count = 0;
		if (object != null) {
			if (object instanceof String) {
				count = ((String) object).length();
			} else if (object.getClass().isArray()) {
				count = Array.getLength(object);
			} else if (object instanceof Collection) {
				count = ((Collection)object).size();
			} 
		}
		return count;
	}
	
	/**
	 * Return true if the object is null or the size of object is 0.
	 * 判断对象是否为空
	 * @param object
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isEmpty(Object object) {
		boolean flag = true;
		if (object != null) {
			if (object instanceof String) {
				flag =  ((String) object).length()==0;
			} else if (object.getClass().isArray()) {
				flag = Array.getLength(object)==0;
			} else if (object instanceof Collection) {
				flag = ((Collection)object).isEmpty();
			} else {
				// Any other non-null object counts as non-empty, although getSize returns 0 for
				// it.
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Check if the integer is negative. If so, then add it by 2^max_bit.
	 * 检查字节是否为负，如果是负号，则返回去掉符号后的正数
	 * @param b
	 * @param bit_count
	 * @return
	 */
	public static int checkNotMinus(int b, int bit_count) {
		// Example: checkNotMinus(-1, 8) = 255; non-negative values come back unchanged.
		if(b < 0) {
			b += Math.pow(2, bit_count);
		} 
		return b;
	}
	
	/**
	 * Get the maximum integer value of the specified bit count.
	 * 获取不同位数整型的最大值
	 * @param bit_count
	 * @return
	 */
	public static int maxValue(int bit_count) {
		// Example: maxValue(8) = 255, maxValue(16) = 65535.
		return (int) Math.pow(2, bit_count) - 1;
	}
	
	/**
	 * Check if the value is greater than the max value of bit_count. If so, then throw an IllegalArgumentException.
	 * 检查一个值是否超过最大限制
	 * @param name
	 * @param value
	 * @param bit_count
	 */
	public static void checkMaxValue(String name, int value, int bit_count) {
		int max = maxValue(bit_count);
		// Only the upper bound is checked; negative values pass.
		if (value > max) {
			throw new IllegalArgumentException(name + " 最大值：" + max);
		}
	}
	
	/**
	 * Convert bytes to string.
	 * 将字节数组转化为字符串
	 * @param data
	 * @return
	 */
	public static String bytes2String(byte[] data) {
		String ret;
		if (null == data || data.length == 0) {
			ret = "[null or empty]";
		} else {
			StringBuilder sb = new StringBuilder("[");
			for (byte b : data) {
				// Example: {0x0A, 0xFF} gives "[0A ,FF ]"; deleteCharAt removes only the last
				// comma, leaving a space.
				sb.append((String.format("%02X", b)+" ,"));
			}
			ret = sb.deleteCharAt(sb.length()-1).append("]").toString();
		}
		return ret;
	}
	
	public static String getString(Object obj) {
		if (obj == null)
			return "null";
		
		StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName() + "{ ");
		// Declared fields only, static ones included; inherited fields are not listed.
		Field[] fields = obj.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				sb.append(", ");
			
			Field field = fields[i];
			field.setAccessible(true);
			try {
				sb.append(field.getName() + " --> ");
				
				Object value = field.get(obj);
				if (value instanceof byte[]) {
					// Byte arrays are decoded with the platform default charset, not printed as
					// hex.
					sb.append("[" + new String((byte[]) value) + "]");
				} else {
					sb.append(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sb.append(" }");
		return sb.toString();
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T reflectField(Object obj, String fieldName) {
		// Returns null when the field is missing or unreadable; the unchecked cast fails only at
		// the caller's assignment.
		T t = null;
		try {
			Field field = obj.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			Object ret = field.get(obj);
			t = (T) ret;
		} catch (Exception e) {
			ALogger.e(null, e);
		}
		return t;
	}
}
