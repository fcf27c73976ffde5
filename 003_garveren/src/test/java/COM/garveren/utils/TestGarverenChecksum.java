/*
 * Checks that GarverenChecksum.evaluate changes when one table entry of a small domain changes,
 * down to the smallest double difference. Further tests check long overflow, double rounding and
 * NaN, and how Java picks an overload from a static type. The print helper writes output only when
 * showOutput is set.
 */
package COM.garveren.utils;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.LabelledDCNode;

import org.junit.Assert;
import org.junit.Test;

/**
 * <h1>Test the {@link GarverenChecksum} class</h1>
 */
public class TestGarverenChecksum {

	/**
	 * False keeps print silent during normal test runs.
	 */
	public static boolean showOutput = false;

	public static void print(Object o) {
		if (!showOutput) {
			return;
		}
		if (o == null) {
			System.out.println("null");
		} else {
			System.out.println(String.valueOf(o));
		}
	}

	@Test
	public void testCheckSumOnSimpleDomain() {
		try {
			Domain d = new Domain();
			LabelledDCNode n = new LabelledDCNode(d);
			n.setNumberOfStates(3);
			n.setName("test");

			double[] originalData = { 0.3, 0.1, 0.61 };
			double[] newData = { 0.3, 0.1, 0.62 };

			n.getTable().setData(originalData);

			// Taken before the table edit, so the following evaluate sees only the changed last
			// entry.
			long originalCheckSum = GarverenChecksum.evaluate(d);
			n.getTable().setData(newData);

			// Any exception falls to the catch block and fails the test.
			Assert.assertTrue(originalCheckSum != GarverenChecksum.evaluate(d)); // A test that the checksum can differ on simple change

		} catch (Exception e) {
			print(e);
			Assert.assertTrue(false);
		}
	}

	@Test
	public void testCheckSumOnDomainWithSimpleStructure_NodeNamed_node2() {// Test the happy day

		try {
			Domain d = new Domain();
			LabelledDCNode n1 = new LabelledDCNode(d);
			LabelledDCNode n2 = new LabelledDCNode(d);
			n1.setNumberOfStates(3);
			n2.setName("node2");
			n2.setNumberOfStates(2);
			n1.setName("test");

			double[] originalData = { 0.3, 0.1, 0.61 };
			double[] newData = { 0.3, 0.1, 0.62 };
			n1.getTable().setData(originalData);
			n2.addParent(n1);
			// Two states for each of the three parent states gives 3 × 2 = 6 entries.
			double[] n2Data = {// Should be 6 position
					0.5, 0.5, // 1st
					0.1, 0.9, // 2nd
					0.2, 0.8 // 3rd
			};

			print(n2.getTable().getData().length);
			n2.getTable().setData(n2Data);

			long originalCheckSum = GarverenChecksum.evaluate(d);
			print(originalCheckSum);
			n1.getTable().setData(newData);
			long newCheckSum = GarverenChecksum.evaluate(d);
			print(newCheckSum);
			Assert.assertTrue(originalCheckSum != newCheckSum); // A test that the checksum can differ on simple change

		} catch (Exception e) {
			print(e);
			Assert.assertTrue(false);
		}
	}

	@Test
	public void testCheckSumOnDomainWithSimpleStructure_NodeNamed_node22() {// Test the happy day

		try {
			Domain d = new Domain();
			LabelledDCNode n1 = new LabelledDCNode(d);
			LabelledDCNode n2 = new LabelledDCNode(d);
			n1.setNumberOfStates(3);
			n2.setName("node22");
			n2.setNumberOfStates(2);
			n1.setName("test");

			double[] originalData = { 0.3, 0.1, 0.61 };
			double[] newData = { 0.3, 0.1, 0.62 };
			n1.getTable().setData(originalData);
			n2.addParent(n1);
			double[] n2Data = {// Should be 6 position
					0.5, 0.5, // 1st
					0.1, 0.9, // 2nd
					0.2, 0.8 // 3rd
			};

			print(n2.getTable().getData().length);
			n2.getTable().setData(n2Data);

			long originalCheckSum = GarverenChecksum.evaluate(d);
			print(originalCheckSum);
			n1.getTable().setData(newData);
			long newCheckSum = GarverenChecksum.evaluate(d);
			print(newCheckSum);
			Assert.assertTrue(originalCheckSum != newCheckSum); // A test that the checksum can differ on simple change

		} catch (Exception e) {
			print(e);
			Assert.assertTrue(false);
		}
	}

	@Test
	public void testCheckSumOnDomainWithSmallFloatingPointDifferences() {// Small differences on tables

		try {
			Domain d = new Domain();
			LabelledDCNode n1 = new LabelledDCNode(d);
			LabelledDCNode n2 = new LabelledDCNode(d);
			n1.setNumberOfStates(3);
			n2.setName("node22");
			n2.setNumberOfStates(2);
			n1.setName("test");

			double[] originalData = { 0.3, 0.1, 8.881784197001251e-16 };
			// Double.MIN_VALUE has a different bit pattern from the original entry, and the
			// checksum reads raw bits, so the sums differ.
			double[] newData = { 0.3, 0.1, Double.MIN_VALUE };
			double[] last = { 0.3, 0.1, Double.MIN_VALUE * 10000 };
			n1.getTable().setData(originalData);
			n2.addParent(n1);
			double[] n2Data = {// Should be 6 position
					0.5, 0.5, // 1st
					0.1, 0.9, // 2nd
					0.2, 0.8 // 3rd
			};

			print(n2.getTable().getData().length);
			n2.getTable().setData(n2Data);

			long originalCheckSum = GarverenChecksum.evaluate(d);
			print(originalCheckSum);
			n1.getTable().setData(newData);
			long newCheckSum = GarverenChecksum.evaluate(d);
			print(newCheckSum);
			Assert.assertTrue(originalCheckSum != newCheckSum); // A test that the checksum can differ on simple change

		} catch (Exception e) {
			print(e);
			Assert.assertTrue(false);
		}

	}

	@Test
	public void testBigLong() {
		// Overflow wraps around to Long.MIN_VALUE, so Big differs from Long.MAX_VALUE.
		long Big = Long.MAX_VALUE + 1;
		print(Big + " != " + Long.MAX_VALUE);
		Assert.assertTrue(Big != Long.MAX_VALUE);
		print(Long.MAX_VALUE + 0x3FFFFFFFFFFFFFFFL + " != " + Long.MAX_VALUE);
	}

	@Test
	public void testPOW() {
		long Big = Long.MAX_VALUE + 1;
		print(Big + " != " + Long.MAX_VALUE);
		Assert.assertTrue(Big != Long.MAX_VALUE);
		print(Long.MAX_VALUE + 0x3FFFFFFFFFFFFFFFL + " != " + Long.MAX_VALUE);
	}

	@Test
	public void testBIGDouble() {

		Double pi = Double.MAX_VALUE;
		print(pi);
		// Adding 1 is far below one ulp of MAX_VALUE, so the sum rounds back to MAX_VALUE and the
		// assertFalse holds.
		pi = pi + 1;
		Assert.assertFalse(pi != Double.MAX_VALUE);
		print(pi);
		print(Double.doubleToLongBits(pi));
		// MAX_VALUE has bits 0x7FEFFFFFFFFFFFFF; adding 3 gives 0x7FF0000000000002, a NaN, and NaN
		// is unequal to everything, so the next assertion holds.
		pi = Double.longBitsToDouble(Double.doubleToLongBits(pi) + 3);
		print(pi);
		Assert.assertTrue(pi != pi + 1);
	}

	static class SubTest {
		void method() {
		}
	}

	static class SubSubTest extends SubTest {

		@Override
		void method() {
		}

	}

	static class SubSubSubTest extends SubSubTest {

		@Override
		void method() {
		}

	}

	/**
	 * Static and shared; the expected 112 assumes no other code changes it before this test.
	 */
	static int accumulated = 0;

	/**
	 * Java picks the overload from the argument's static type at compile time, not its runtime
	 * class.
	 */
	static void doItToA(SubTest test) {
		accumulated++;
		test.method();
	}

	static void doItToA(SubSubTest test) {
		accumulated += 10;
		test.method();
	}

	static void doItToA(SubSubSubTest test) {
		accumulated += 100;
		test.method();
	}

	@Test
	public void testCallsOnInheritanceHierarchy() {
		SubTest sT = new SubTest();
		SubSubTest ssT = new SubSubTest();
		SubSubSubTest sssT = new SubSubSubTest();
		// Its static type is SubTest, so the SubTest overload adds 1 even though the object is a
		// SubSubSubTest.
		SubTest pssT = new SubSubSubTest();
		TestGarverenChecksum.doItToA(sT); // +1 total 1
		TestGarverenChecksum.doItToA(ssT); // +10 total 11
		TestGarverenChecksum.doItToA(sssT); // +100 total 111
		TestGarverenChecksum.doItToA(pssT); // +1 total 112

		Assert.assertTrue(accumulated == 112);
		Assert.assertTrue(true);
	}

}
