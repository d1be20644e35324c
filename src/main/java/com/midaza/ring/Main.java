/*
 * Reads a final int field, overwrites it through reflection, then reads it again, showing that a
 * reflective write to a constant-initialized final field does not change direct reads.
 */
package com.midaza.ring;

import java.lang.reflect.Field;

public class Main {

	public static void main(String[] args) throws Exception {
		Test test = new Test();
		// i is a compile-time constant, so both reads are inlined as 2
		System.out.println(test.i);
		Field f = Test.class.getDeclaredField("i");
		f.setAccessible(true);
		f.set(test, 3);
		System.out.println(test.i);
	}

	static class Test {
		final int i = 2;
	}
}
