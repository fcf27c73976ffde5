/*
 * Tests MultistateClassifierPerformanceModel with JUnit. Static helpers are checked against
 * Mockito-stubbed DataSet objects: reset, column lookup, state listing and per-row classification.
 * The calculate method and the counting queries are checked on small in-memory tables built by the
 * private createXxx helpers. Model tests mostly follow one order: build or stub the data; call
 * create with the class-state names, optional probability-column names, the data and the class
 * column name; optionally pick a sequence resolver and threshold; call calculate; then query
 * counts. Every expected number is tied to exact cell values in the builders, so editing a builder
 * moves several assertions at once.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import static COM.garveren.DataTool.DataToolTestRunner.errOut;
import static COM.garveren.DataTool.DataToolTestRunner.printOut;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.anyInt;
import static org.mockito.Mockito.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * The class has no fields, so the tests share no state except the TestEnum constants, whose
 * mutable field outlives a single test within one JVM.
 */
public class MultistateConfusionMatrixModelTest {

    @Test
    public void testReset_nonZeroAccount_AccountIsReset() {
        // All four cells start non-zero, so any cell that reset skipped would still hold its
        // original value and fail its assertion.
        int confMatrix[][] = new int[2][2];
        confMatrix[0][0] = 1;
        confMatrix[0][1] = 2;
        confMatrix[1][0] = 3;
        confMatrix[1][1] = 4;
        // The return value is ignored and the assertions read the same array reference, so the
        // test depends on reset zeroing the cells in place.
        MultistateClassifierPerformanceModel.reset(confMatrix);
        assertEquals(confMatrix[0][0], 0);
        assertEquals(confMatrix[0][1], 0);
        assertEquals(confMatrix[1][0], 0);
        assertEquals(confMatrix[1][1], 0);
    }

    @Test
    public void testGetClassStateColIndexes_ThreeNamedColsInData_FoundInListedOrder() {
        // this test requires Mockito to test the "real" Class DataSet   
        DataSet data = mock(DataSet.class);
        // The list order (c3, c1, c2) differs from the column order in the data (c1 at 7, c3 at
        // 11, c2 at 14), so a correct result must follow the list, giving [11, 7, 14], not
        // ascending column order.
        List<String> classStates = Arrays.asList(new String[]{
            "P(C=c3)", "P(C=c1)", "P(C=c2)"
        });

        try {

            // mock the behaviour of the data set
            when(data.getNumberOfColumns()).thenReturn(15L);
            // This catch-all must be stubbed before the specific names. In Mockito the last
            // matching stubbing wins, so a later anyLong() stub would hide them.
            when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
            when(data.getColumnName(7L)).thenReturn("P(C=c1)");
            when(data.getColumnName(14L)).thenReturn("P(C=c2)");
            when(data.getColumnName(11L)).thenReturn("P(C=c3)");

            // The second argument is null and the expected indexes are those of columns literally
            // named like the entries of classStates, so in this call the names are matched
            // directly against column names.
            int result[] = MultistateClassifierPerformanceModel.getClassStateColIndexes(classStates, null, data);
            assertNotNull("Result was unexpectedly null", result);
            // result[i] holds the column index for classStates.get(i): P(C=c3) maps to 11, P(C=c1)
            // to 7 and P(C=c2) to 14.
            assertTrue(result.length == classStates.size());
            assertTrue(result[0] == 11);
            assertTrue(result[1] == 7);
            assertTrue(result[2] == 14);
        } catch (Exception ex) {
            // assertTrue with a constant false always fails, so any exception from stubbing or
            // lookup fails this test with the given message.
            assertTrue("Exception was thrown", false);
        }

    }

    /**
     * The annotation makes the test pass only if an exception of the model's own type leaves the
     * method.
     */
    @Test(expected = MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException.class)
    public void testGetClassStateColIndexes_ThreeColNamesProvidedButOneMissingInData_ExceptionThrown() {
        // this test requires Mockito to test the "real" Class DataSet   
        DataSet data = mock(DataSet.class);
        List<String> classStates = Arrays.asList(new String[]{
            "P(C=c3)", "P(C=c1)", "P(C=c2)"
        });

        try {

            // mock the behaviour of the data set
            when(data.getNumberOfColumns()).thenReturn(15L);
            // Only columns 7 and 14 get real names; every other index, including 11, answers "SOME
            // STRING", so P(C=c3) matches nothing among the 15 columns.
            when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
            when(data.getColumnName(7L)).thenReturn("P(C=c1)");
            when(data.getColumnName(14L)).thenReturn("P(C=c2)");

            // The lookup is expected to throw here because of the missing P(C=c3), so the
            // assertions below are reached only when it wrongly succeeds.
            int result[] = MultistateClassifierPerformanceModel.getClassStateColIndexes(classStates, null, data);
            // should not go here
            assertNotNull("Result was unexpectedly null", result);
            assertTrue(result.length == classStates.size());
            assertTrue(result[1] == 7);
            assertTrue(result[2] == 14);
        } catch (ExceptionGarveren ex) {
            // expected case
        }

    }

    @Test
    public void testEqualEquality() {
        // (0 == 1) evaluates to false, and false == false is true, so result is true.
        boolean result = (0 == 1) == false;
        assertTrue(result == true);
    }

    @Test
    public void testConstructor_classStatesAndClassPresentInData_ObjectCreated() {

        // this test requires Mockito to test the "real" Class DataSet   
        DataSet data = mock(DataSet.class);

        // mock the behaviour of the data set
        try {
            // The state names n1, n2 and n3 sit at columns 1, 7 and 14, and the class column is at
            // 11, while all other indexes answer a name that matches nothing.
            when(data.getNumberOfColumns()).thenReturn(15L);
            when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
            when(data.getColumnName(1)).thenReturn("n1");
            when(data.getColumnName(7)).thenReturn("n2");
            when(data.getColumnName(14)).thenReturn("n3");
            when(data.getColumnName(11)).thenReturn("class");

            // test
            MultistateClassifierPerformanceModel result = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"n1", "n2", "n3"}),
                    null,
                    data,
                    "class");

            assertNotNull(result);
            // invariant() is expected to hold straight after create, before calculate has filled
            // any counts.
            assertTrue(result.invariant());
        } catch (ExceptionGarveren ex) {
            // Failures inside the try are reported through errOut rather than through an
            // assertion.
            errOut("unexpected exception caught");
        }

    }

    /**
     * This is the same setup as the constructor test above, minus the column named "class", so
     * create should reject the data with the model's exception.
     */
    @Test(expected = MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException.class)
    public void testConstructor_ClassNotPresentInData_ExceptionThrown() {
        // this test requires Mockito to test the "real" Class DataSet   
        DataSet data = mock(DataSet.class);

        // mock the behaviour of the data set
        try {
            // Unlike the success case, no index is stubbed to return "class"; the state columns
            // alone are present.
            when(data.getNumberOfColumns()).thenReturn(15L);
            when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
            when(data.getColumnName(1)).thenReturn("n1");
            when(data.getColumnName(7)).thenReturn("n2");
            when(data.getColumnName(14)).thenReturn("n3");

            // test
            MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"n1", "n2", "n3"}),
                    null,
                    data,
                    "class");

            // Reaching this line means create returned normally, and the constant false then fails
            // the test.
            assertTrue(false);
        } catch (ExceptionGarveren ex) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testGetClassifiedState_UniqueStateMostLikely_SingelMostLikelyDataSetColIdxReturned() {

        // this test requires Mockito to test the "real" Class DataSet   
        DataSet data = mock(DataSet.class);

        // Only row 10 has stubbed cells, so the classification must read exactly this row.
        int inst = 10;

        // mock the behaviour of the data set
        try {
            when(data.getNumberOfColumns()).thenReturn(15L);
            when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
            when(data.getColumnName(1)).thenReturn("n1");
            when(data.getColumnName(7)).thenReturn("n2");
            when(data.getColumnName(14)).thenReturn("n3");
            when(data.getColumnName(11)).thenReturn("class");

            // The values 0.1, 0.1 and 0.8 give one clear maximum, at n3 in column 14.
            when(data.getDataItem(inst, 1)).thenReturn("0.1");
            when(data.getDataItem(inst, 7)).thenReturn("0.1");
            when(data.getDataItem(inst, 14)).thenReturn("0.8");

            List<String> stateColNames = Arrays.asList(new String[]{"n1", "n2", "n3"});

            MultistateClassifierPerformanceModel.create(
                    stateColNames,
                    null,
                    data,
                    "class");

            // test
            HashMap<Integer, List<Integer>> colorIndexesToRandomValues = new HashMap<Integer, List<Integer>>();
            // The result is a position in stateColNames, not a data-set column index: the
            // assertion expects indexOf("n3"), which is 2, and not 14.
            int sample = MultistateClassifierPerformanceModel.getClassifiedState__(
                    inst,
                    data,
                    MultistateClassifierPerformanceModel.getClassStateColIndexes(stateColNames, stateColNames, data),
                    colorIndexesToRandomValues);

            // With the maximum 0.8 at n3, the expected value is 2, the position of n3 in the list.
            assertEquals(stateColNames.indexOf("n3"), sample);

        } catch (ExceptionGarveren ex) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testGetClassifiedState_TwoStatesMostLikely_RandomlySelectedMostLikelyDataSetColIdxReturned() {

        // this test requires Mockito to test the "real" Class DataSet and Random  
        DataSet data = mock(DataSet.class);
        Random rand = mock(Random.class);

        int inst = 10;

        // mock the behaviour of the data set
        try {
            when(data.getNumberOfColumns()).thenReturn(15L);
            when(data.getColumnName(anyLong())).thenReturn("SOME STRING");

            when(data.getColumnName(1)).thenReturn("n1");
            when(data.getColumnName(7)).thenReturn("n2");
            when(data.getColumnName(14)).thenReturn("n3");
            when(data.getColumnName(11)).thenReturn("class");

            // n2 and n3 tie at the top value 0.4, and n1 is lower at 0.2, so no single state is
            // most likely.
            when(data.getDataItem(inst, 1)).thenReturn("0.2");
            when(data.getDataItem(inst, 7)).thenReturn("0.4");
            when(data.getDataItem(inst, 14)).thenReturn("0.4");

            when(rand.nextInt(anyInt())).thenReturn(1);

            List<String> stateColNames = Arrays.asList(new String[]{"n1", "n2", "n3"});

            MultistateClassifierPerformanceModel.create(
                    stateColNames,
                    null,
                    data,
                    "class");

            // test
            HashMap<Integer, List<Integer>> colorIndexesToRandomValues = new HashMap<Integer, List<Integer>>();
            int sample = MultistateClassifierPerformanceModel.getClassifiedState__(
                    inst,
                    data,
                    MultistateClassifierPerformanceModel.getClassStateColIndexes(stateColNames, stateColNames, data),
                    colorIndexesToRandomValues);

            System.out.println(sample);

            // The test expects -1 when two states share the highest probability.
            assertEquals(-1, sample);

        } catch (ExceptionGarveren ex) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testGetClassifiedState_StateColumnsSpecified_InstanceCorrectlyClassified() {

        // this test requires Mockito to test the "real" Class DataSet and Random  
        DataSet data = mock(DataSet.class);
        Random rand = mock(Random.class);

        int inst = 10;

        // mock the behaviour of the data set
        try {
            when(data.getNumberOfColumns()).thenReturn(15L);
            when(data.getColumnName(anyLong())).thenReturn("SOME STRING");

            // Here the probability columns are named P(class=nX), so the plain state names n1, n2
            // and n3 match no column and the driving-column list must supply the mapping.
            when(data.getColumnName(1)).thenReturn("P(class=n1)");
            when(data.getColumnName(7)).thenReturn("P(class=n2)");
            when(data.getColumnName(14)).thenReturn("P(class=n3)");
            when(data.getColumnName(11)).thenReturn("class");

            when(data.getDataItem(inst, 1)).thenReturn("0.1");
            when(data.getDataItem(inst, 7)).thenReturn("0.3");
            when(data.getDataItem(inst, 14)).thenReturn("0.6");

            when(rand.nextInt(anyInt())).thenReturn(1);

            List<String> stateColNames = Arrays.asList(new String[]{"n1", "n2", "n3"});
            // The list pairs by position with stateColNames: entry i names the probability column
            // for state i, so P(class=n3) belongs to n3 at position 2.
            List<String> drivingStateColumnNames = Arrays.asList(new String[]{"P(class=n1)", "P(class=n2)", "P(class=n3)"});

            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    stateColNames,
                    drivingStateColumnNames,
                    data,
                    "class");

            // test
            HashMap<Integer, Double> colorIndexesToRandomValues = new HashMap<Integer, Double>();
            // The instance method takes no index array; it uses the columns resolved during
            // create, and with 0.6 the highest value, n3 at position 2 is expected.
            int sample = conf.getClassifiedState(inst, data);

            assertEquals(stateColNames.indexOf("n3"), sample);

        } catch (ExceptionGarveren ex) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testGetClassifiedState_StateColumnsSpecified_InstanceCorrectlyClassified2() {

        // this test requires Mockito to test the "real" Class DataSet and Random  
        DataSet data = mock(DataSet.class);
        Random rand = mock(Random.class);

        int inst = 0;

        // mock the behaviour of the data set
        try {
            // This is a seven-column layout with the class column C at 1 and the probability
            // columns for op, me and draw at 3, 4 and 5.
            when(data.getNumberOfColumns()).thenReturn(7L);
            when(data.getColumnName(anyLong())).thenReturn("SOME STRING");

            when(data.getColumnName(3)).thenReturn("P(C=op)");
            when(data.getColumnName(4)).thenReturn("P(C=me)");
            when(data.getColumnName(5)).thenReturn("P(C=draw)");
            when(data.getColumnName(1)).thenReturn("C");

            // op leads with 0.4 against 0.3 and 0.3, so op at position 0 is the expected
            // classification.
            when(data.getDataItem(inst, 3)).thenReturn("0.4");
            when(data.getDataItem(inst, 4)).thenReturn("0.3");
            when(data.getDataItem(inst, 5)).thenReturn("0.3");

            when(data.getDataItem(inst, 1)).thenReturn("op");

            when(rand.nextInt(anyInt())).thenReturn(1);

            List<String> stateColNames = Arrays.asList(new String[]{"op", "me", "draw"});
            List<String> drivingStateColumnNames = Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"});

            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    stateColNames,
                    drivingStateColumnNames,
                    data,
                    "C");

            // test
            int sample = conf.getClassifiedState(inst, data);

            // The true label at column 1 is also op, but the assertion checks only the predicted
            // state.
            assertEquals(stateColNames.indexOf("op"), sample);

        } catch (ExceptionGarveren ex) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testGetClassifiedState_StateColumnsSpecified_InstanceCorrectlyClassified3() {

        // this test requires Mockito to test the "real" Class DataSet and Random  
        DataSet data = mock(DataSet.class);
        Random rand = mock(Random.class);

        int inst = 0;

        // mock the behaviour of the data set
        try {
            when(data.getNumberOfColumns()).thenReturn(7L);
            when(data.getColumnName(anyLong())).thenReturn("SOME STRING");

            when(data.getColumnName(3)).thenReturn("P(C=op)");
            when(data.getColumnName(4)).thenReturn("P(C=me)");
            when(data.getColumnName(5)).thenReturn("P(C=draw)");
            when(data.getColumnName(1)).thenReturn("C");

            // draw wins by 0.002: 0.401 against 0.399 for op and 0.2 for me, so the comparison
            // must be exact and must not round.
            when(data.getDataItem(inst, 3)).thenReturn("0.399");
            when(data.getDataItem(inst, 4)).thenReturn("0.2");
            when(data.getDataItem(inst, 5)).thenReturn("0.401");

            // The true label is me, yet the expected result is draw, showing that
            // getClassifiedState reports the prediction and not the label.
            when(data.getDataItem(inst, 1)).thenReturn("me");

            when(rand.nextInt(anyInt())).thenReturn(1);

            List<String> stateColNames = Arrays.asList(new String[]{"op", "me", "draw"});
            List<String> drivingStateColumnNames = Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"});

            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    stateColNames,
                    drivingStateColumnNames,
                    data,
                    "C");

            // test
            int sample = conf.getClassifiedState(inst, data);

            // The expected value is indexOf("draw"), which is 2.
            assertEquals(stateColNames.indexOf("draw"), sample);

        } catch (ExceptionGarveren ex) {
            errOut("unexpected exception caught");
        }
    }

    @Test(expected = MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException.class)
    public void testGetClassifiedState_DataSetThrowsExceptionGarveren_ExceptionThrown() {

        // this test requires Mockito to test the "real" Class DataSet and Random  
        DataSet data = mock(DataSet.class);
        Random rand = mock(Random.class);

        int inst = 10;

        // mock the behaviour of the data set
        try {
            // The column setup matches the successful classification tests, so create itself has
            // no reason to fail, and only the cell read below should raise the exception.
            when(data.getNumberOfColumns()).thenReturn(15L);
            when(data.getColumnName(anyLong())).thenReturn("SOME STRING");

            when(data.getColumnName(1)).thenReturn("n1");
            when(data.getColumnName(7)).thenReturn("n2");
            when(data.getColumnName(14)).thenReturn("n3");
            when(data.getColumnName(11)).thenReturn("class");

            // Every cell read fails here. The expected outcome is the model's own exception type,
            // not the raw ExceptionGarveren from the data set.
            when(data.getDataItem(anyLong(), anyLong())).thenThrow(new ExceptionGarveren("error"));

            when(rand.nextInt(anyInt())).thenReturn(1);

            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"n1", "n2", "n3"}),
                    null,
                    data,
                    "class");

            // Row 10 is read here, which hits the throwing stub, and the exception is expected to
            // come out of this call converted to the model's own type.
            conf.getClassifiedState(inst, data);

            // A normal return from getClassifiedState reaches this line and fails the test.
            assertTrue(false);
        } catch (ExceptionGarveren ex) {
            errOut("unexpected exception caught");
        }
    }

    /**
     * Helper method. Creates a data set with 7 columns: the target "C" with
     * the 3 states 'op', 'me' and 'draw', the probability columns for the 3
     * states of 'C', and three ignored columns.
     *
     */
    private DataSet createDataSetStub() {
        // The variable starts as null so the method can still return something if construction
        // throws before assignment.
        ExtendedDataSet ds = null;

        try {
            ds = new ExtendedDataSet();
            ds.newColumn("blah");

            ds.newColumn("C");

            ds.newColumn("blah");

            ds.newColumn("P(C=op)");
            ds.newColumn("P(C=me)");
            ds.newColumn("P(C=draw)");

            ds.newColumn("blah");

            // Row 0 has label op and op probability 0.9, the clear maximum, so it is classified
            // correctly.
            ds.addRow(new String[]{
                null, "op", null, "0.9", "0.1", "0", null
            });
            // Row 1 has label me with me at 0.4 against 0.3 and 0.3, so it is correct.
            ds.addRow(new String[]{
                null, "me", null, "0.3", "0.4", "0.3", null
            });
            // Row 2 has label draw with draw at 0.8, so it is correct; all three rows fall on the
            // diagonal of the matrix.
            ds.addRow(new String[]{
                null, "draw", null, "0.0", "0.2", "0.8", null
            });

            // A Java assert is evaluated only when the JVM runs with assertions enabled, and is
            // skipped otherwise.
            assert ds.getNumberOfRows() == 3;
        } catch (ExceptionGarveren e) {
            errOut("ERROR: could not create Data Set Stub");
            errOut(e);
        }

        // On ExceptionGarveren the error is only logged, so the caller gets the table as far as it
        // was built, or null if the constructor itself threw.
        return ds;
    }

    /**
     * The layout matches createDataSetStub, but it holds 13 rows built cell by cell: ten usable
     * rows (eight correct, two wrong) and three that the tests expect to be treated as invalid.
     */
    private DataSet createDataSetStub2() {
        ExtendedDataSet ds = null;

        try {

            ds = new ExtendedDataSet();
            ds.newColumn("blah");

            ds.newColumn("C");

            ds.newColumn("blah");

            ds.newColumn("P(C=op)");
            ds.newColumn("P(C=me)");
            ds.newColumn("P(C=draw)");

            ds.newColumn("blah");

            // newRow appends empty rows, so every cell below is filled afterwards by
            // setDataItem(row, column, value).
            for (int i = 0; i < 13; ++i) {
                ds.newRow();
            }

            // there are 13 rows
            // assign class labels
            ds.setDataItem(0, 1, "op");
            ds.setDataItem(1, 1, "op");
            ds.setDataItem(2, 1, "op");

            ds.setDataItem(3, 1, "me");
            ds.setDataItem(4, 1, "me");
            ds.setDataItem(5, 1, "me");
            ds.setDataItem(6, 1, "me");

            ds.setDataItem(7, 1, "draw");
            ds.setDataItem(8, 1, "draw");
            ds.setDataItem(9, 1, "draw");
            ds.setDataItem(10, 1, "draw");
            // Labels give op three rows (0-2), me four (3-6) and draw five (7-11), which later
            // sums to 3 + 4 + 5 = 12 labelled rows plus the unknown label in row 12.
            ds.setDataItem(11, 1, "draw");

            // case unknown to parser, e.g. a wrongly typed label
            ds.setDataItem(12, 1, "fraG");

            // r is the current row; the third setDataItem of each group uses r++, so each group of
            // three calls fills one row and then moves to the next.
            int r = 0;

            // fill instance probabilities
            ds.setDataItem(r, 3, "0.4");
            ds.setDataItem(r, 4, "0.3");
            ds.setDataItem(r++, 5, "0.3");
            // After the first group r must be 1, which confirms that the post-increment runs after
            // the row-0 write.
            assert r == 1;

            // Row 1 is labelled op, and op at 0.4 is the highest value, so it is correct.
            ds.setDataItem(r, 3, "0.4");
            ds.setDataItem(r, 4, "0.3");
            ds.setDataItem(r++, 5, "0.3");

            // Row 2 is labelled op, with op at 0.8, so it is correct; together with rows 0 and 1
            // this gives get("op","op") = 3.
            ds.setDataItem(r, 3, "0.8");
            ds.setDataItem(r, 4, "0.1");
            ds.setDataItem(r++, 5, "0.1");

            // Row 3 is labelled me, with me at 0.5, so it is correct.
            ds.setDataItem(r, 3, "0.4");
            ds.setDataItem(r, 4, "0.5");
            ds.setDataItem(r++, 5, "0.1");

            // Row 4 is labelled me, with me at 0.9, so it is correct.
            ds.setDataItem(r, 3, "0.01");
            ds.setDataItem(r, 4, "0.9");
            ds.setDataItem(r++, 5, "0.09");

            // Row 5 is labelled me, with me at 0.4 against 0.3 and 0.3, so it is correct; together
            // with rows 3 and 4 this gives get("me","me") = 3.
            ds.setDataItem(r, 3, "0.3");
            ds.setDataItem(r, 4, "0.4");
            ds.setDataItem(r++, 5, "0.3");

            // Row 6 is labelled me, but draw's 0.401 beats op's 0.399, so it is predicted draw;
            // this is the single case behind get("me","draw") = 1.
            ds.setDataItem(r, 3, "0.399");
            ds.setDataItem(r, 4, "0.2");
            ds.setDataItem(r++, 5, "0.401");

            // Row 7 is labelled draw, with draw at 0.8, so it is correct.
            ds.setDataItem(r, 3, "0.1");
            ds.setDataItem(r, 4, "0.1");
            ds.setDataItem(r++, 5, "0.8");

            // Row 8 is labelled draw, with draw at 0.5 above op at 0.4, so it is correct; rows 7
            // and 8 give get("draw","draw") = 2.
            ds.setDataItem(r, 3, "0.4");
            ds.setDataItem(r, 4, "0.1");
            ds.setDataItem(r++, 5, "0.5");

            // Row 9 is labelled draw, but op at 0.4 is the highest, so it is predicted op and
            // gives get("draw","op") = 1, the second error.
            ds.setDataItem(r, 3, "0.4");
            ds.setDataItem(r, 4, "0.3");
            ds.setDataItem(r++, 5, "0.3");

            // NOTE: contains non-numeric value ie. invalid case
            ds.setDataItem(r, 3, "notANumber");
            ds.setDataItem(r, 4, "0.1");
            ds.setDataItem(r++, 5, "0.9");

            // NOTE: contains missing value ie. invalid case
            ds.setDataItem(r, 3, null);
            ds.setDataItem(r, 4, "0.1");
            ds.setDataItem(r++, 5, "0.9");

            // Last added case
            ds.setDataItem(r, 3, "0.4");
            // Row 12 has usable probabilities, but its label fraG is not one of the three states,
            // which makes it the third ignored case.
            ds.setDataItem(r, 4, "0.3");
            ds.setDataItem(r++, 5, "0.3");

            // r reaching 13 confirms that exactly one probability group was written per labelled
            // row.
            assert r == 13 : "r=" + r;
            assert ds.getNumberOfRows() == 13;

        } catch (ExceptionGarveren e) {
            errOut("ERROR: could not create Data Set Stub");
            errOut(e);

        }

        // Rows 10, 11 and 12 are the invalid ones, which is why the tests expect 10 valid cases, 3
        // ignored and 13 in total.
        return ds;
    }

    /**
     * Builds six rows, four of which have a tie at the top probability; the states are indexed 0
     * for op, 1 for me and 2 for draw.
     */
    private DataSet createDataSetStub_WithNondeterministicCases() {
        ExtendedDataSet ds = null;

        try {
            ds = new ExtendedDataSet();
            // The column layout is the same as in the other builders, with C at 1 and the
            // op/me/draw probabilities at 3..5, declared in one varargs call.
            ds.addColumns(
                    "blih", // ignored
                    "C", // class
                    "blah", // ignored
                    "P(C=op)",
                    "P(C=me)",
                    "P(C=draw)",
                    "bluh" // ignored
            );

            // Row 0: op and me tie at 0.5, a tie that includes states 0 and 1.
            ds.addRow(new String[]{
                null, "op", null, "0.5", "0.5", "0", null
            });
            // Row 1: me and draw tie at 0.4, a tie of states 1 and 2.
            ds.addRow(new String[]{
                null, "me", null, "0.2", "0.4", "0.4", null
            });
            // Row 2: draw has 0.8 alone, so this row has one winner and is not multiclassified.
            ds.addRow(new String[]{
                null, "draw", null, "0.0", "0.2", "0.8", null
            });
            // Row 3: me and draw tie at 0.5, again states 1 and 2.
            ds.addRow(new String[]{
                null, "op", null, "0.0", "0.5", "0.5", null
            });
            // Row 4: op has 0.6 alone, so there is a single winner although the label is me.
            ds.addRow(new String[]{
                null, "me", null, "0.6", "0.3", "0.1", null
            });
            // Row 5: op and me tie at 0.1. The probabilities do not have to sum to one, since only
            // the relative maximum decides.
            ds.addRow(new String[]{
                null, "draw", null, "0.1", "0.1", "0.0", null
            });

            assert ds.getNumberOfRows() == 6;
        } catch (ExceptionGarveren e) {
            errOut("ERROR: could not create Data Set Stub");
            errOut(e);
        }

        return ds;
    }

    /**
     * Uses the plain DataSet rather than ExtendedDataSet and fills only the class column, which is
     * enough for the state-listing test.
     */
    private DataSet createDataSetStub3() {
        DataSet ds = null;

        try {
            // The probability columns are created, but their cells are never set, because
            // getAllStates only reads column C.
            ds = new DataSet();
            ds.newColumn("blah");

            ds.newColumn("C");

            ds.newColumn("blah");

            ds.newColumn("P(C=op)");
            ds.newColumn("P(C=me)");
            ds.newColumn("P(C=draw)");

            ds.newColumn("blah");

            for (int i = 0; i < 13; ++i) {
                ds.newRow();
            }

            // there are 13 rows
            // assign class labels
            ds.setDataItem(0, 1, "op");
            // Nulls in rows 1, 5 and 10 let the test check that missing labels do not show up as a
            // state.
            ds.setDataItem(1, 1, null);
            ds.setDataItem(2, 1, "op");

            ds.setDataItem(3, 1, "me");
            ds.setDataItem(4, 1, "me");
            ds.setDataItem(5, 1, null);
            ds.setDataItem(6, 1, "me");

            ds.setDataItem(7, 1, "draw");
            ds.setDataItem(8, 1, "draw");
            ds.setDataItem(9, 1, "draw");
            // The third null is placed between draw rows, so the distinct draw label has already
            // appeared before it and again after it.
            ds.setDataItem(10, 1, null);
            ds.setDataItem(11, 1, "draw");

            // case unknown to parser, e.g. a wrongly typed label
            ds.setDataItem(12, 1, "fraG");

        } catch (ExceptionGarveren e) {
            errOut("ERROR: could not create Data Set Stub");
            errOut(e);

        }

        // The first-appearance order here is op, me, draw, fraG, which is the order the test
        // expects back.
        return ds;
    }

    @Test
    public void testCalculate_Calculate_CorrectMatrixCalculated() {
        // The two tables are independent: the first gives a perfect diagonal and the second mixes
        // correct, wrong and ignored rows.
        DataSet data = createDataSetStub();
        DataSet expectedResultData = createDataSetStub2();
        Random rand = mock(Random.class);
        try {
            when(rand.nextInt(anyInt())).thenReturn(1);

            // The first list holds the class states and the second gives their probability columns
            // by position.
            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"op", "me", "draw"}),
                    Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"}),
                    data,
                    "C");

            // The counts below are read only after calculate, which fills the matrix from every
            // row of the data.
            conf.calculate();

            // sum counts only the cases that entered the matrix: three rows, all correct, so
            // correct is 3 and incorrect is 0.
            assertEquals(3, conf.sum());
            assertEquals(3, conf.correct());
            assertEquals(0, conf.incorrect());

            printOut(conf);

            // The first argument of get is the true label and the second is the predicted state,
            // as the off-diagonal cases in the second table show.
            assertEquals(conf.get("op", "op"), 1);
            assertEquals(conf.get("op", "me"), 0);
            assertEquals(conf.get("op", "draw"), 0);
            assertEquals(conf.get("me", "op"), 0);
            assertEquals(conf.get("me", "me"), 1);
            assertEquals(conf.get("me", "draw"), 0);
            assertEquals(conf.get("draw", "op"), 0);
            assertEquals(conf.get("draw", "me"), 0);
            assertEquals(conf.get("draw", "draw"), 1);

            // Test with a more complex dataset
            MultistateClassifierPerformanceModel conf2 = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"op", "me", "draw"}),
                    Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"}),
                    expectedResultData,
                    "C");

            // Traced from createDataSetStub2: rows 6 and 9 are wrong, rows 10-12 are ignored and
            // the other eight are correct, so sum = 8 + 2 = 10.
            conf2.calculate();
            assertEquals(10, conf2.sum());
            assertEquals(8, conf2.correct());
            assertEquals(2, conf2.incorrect());
            // The ignored cases are the non-numeric probability in row 10, the null probability in
            // row 11 and the fraG label in row 12.
            assertEquals(3, conf2.ignored());
            // totalCases is expected to equal sum plus ignored, 10 + 3 = 13, which is every row of
            // the table.
            assertEquals(13, conf2.totalCases());
            assertEquals(conf2.get("op", "op"), 3);
            assertEquals(conf2.get("op", "me"), 0);
            assertEquals(conf2.get("op", "draw"), 0);

            assertEquals(conf2.get("me", "op"), 0);
            assertEquals(conf2.get("me", "me"), 3);
            // get("me","draw") = 1 comes from row 6, where 0.401 narrowly beats 0.399.
            assertEquals(conf2.get("me", "draw"), 1);

            // get("draw","op") = 1 comes from row 9, where op's 0.4 is above the 0.3 of the other
            // two states.
            assertEquals(conf2.get("draw", "op"), 1);
            assertEquals(conf2.get("draw", "me"), 0);
            assertEquals(conf2.get("draw", "draw"), 2);
            printOut(conf2);

        } catch (ExceptionGarveren e) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testCalculate_Calculate_MulticlassifiedCasesCountedCorrectly() {
        // In this table rows 0, 1, 3 and 5 have tied maxima, while rows 2 and 4 each have a single
        // winner.
        DataSet data = createDataSetStub_WithNondeterministicCases();

        Random rand = mock(Random.class);

        try {
            when(rand.nextInt(anyInt())).thenReturn(1);

            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"op", "me", "draw"}),
                    Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"}),
                    data,
                    "C");

            // calculate must run before getUnclassifiedCases and getMulticlassifiedCases, because
            // those lists are collected during it.
            conf.calculate();

            printOut(conf);

            // Every row has at least one maximum, so no row is expected to be left unclassified.
            List<Integer> unclassifiedCases = conf.getUnclassifiedCases();

            // should be no unclassified cases
            assertEquals(Arrays.asList(), unclassifiedCases);

            // all multiclassifications
            List<Integer> multiCorrectCases = conf.getMulticlassifiedCases(null, true);
            // With null as the filter, all tied rows are returned in row order: 0, 1, 3 and 5.
            assertEquals(Arrays.asList(0, 1, 3, 5), multiCorrectCases);

            // multiclassifications including the given state
            assertEquals(Arrays.asList(0, 5), conf.getMulticlassifiedCases(Arrays.asList(0), true));
            // me (state 1) takes part in every tie: rows 0 and 5 with op, and rows 1 and 3 with
            // draw, so all four rows are returned.
            assertEquals(Arrays.asList(0, 1, 3, 5), conf.getMulticlassifiedCases(Arrays.asList(1), true));
            // Only rows 1 and 3 have draw (state 2) among their tied maxima.
            assertEquals(Arrays.asList(1, 3), conf.getMulticlassifiedCases(Arrays.asList(2), true));

            // multiclassifications not including the given state
            assertEquals(Arrays.asList(1, 3), conf.getMulticlassifiedCases(Arrays.asList(0), false));
            // No tie leaves out me, so excluding state 1 leaves an empty list.
            assertEquals(Arrays.asList(), conf.getMulticlassifiedCases(Arrays.asList(1), false));
            // Rows 0 and 5 tie op and me and do not involve draw, so they are the ties that
            // exclude state 2.
            assertEquals(Arrays.asList(0, 5), conf.getMulticlassifiedCases(Arrays.asList(2), false));

            printOut(conf);

        } catch (ExceptionGarveren e) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testGetValidCases_ValidAndInvalidCases_CasesCorrectlyMasked() {
        DataSet data = createDataSetStub();
        DataSet data2 = createDataSetStub2();

        Random rand = mock(Random.class);

        try {
            when(rand.nextInt(anyInt())).thenReturn(1);

            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"op", "me", "draw"}),
                    Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"}),
                    data,
                    "C");

            // getValidCases is called here without calculate, so validity is expected to be
            // available from create onward.
            boolean[] ret = conf.getValidCases();

            // all should be true
            for (int i = 0; i < 3; ++i) {
                assertTrue(ret[i]);
            }

            // Test with a more complex dataset containing invalid cases
            MultistateClassifierPerformanceModel conf2 = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"op", "me", "draw"}),
                    Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"}),
                    data2,
                    "C");

            // The array has one flag per row, indexed like the data set rows.
            ret = conf2.getValidCases();

            // should be 10 valid cases and 3 invalid case
            for (int i = 0; i < 10; ++i) {
                assertTrue(ret[i]);
            }
            // Rows 10, 11 and 12 must be false: a non-numeric op probability, a null op
            // probability and the unknown label fraG.
            for (int i = 10; i < 13; ++i) {
                assertFalse(ret[i]);
            }

        } catch (ExceptionGarveren e) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testGetValidCaseCount_ValidAndInvalidCases_CasesCorrectlyCounted() {
        DataSet data = createDataSetStub();
        DataSet data2 = createDataSetStub2();

        Random rand = mock(Random.class);

        try {
            when(rand.nextInt(anyInt())).thenReturn(1);

            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"op", "me", "draw"}),
                    Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"}),
                    data,
                    "C");
            // calculate runs before getValidCaseCount in this test.
            conf.calculate();

            // no cases are invalid, so this equals the total case count
            assertEquals(conf.getValidCaseCount(), 3);

            // Test with a more complex dataset containing invalid cases
            MultistateClassifierPerformanceModel conf2 = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"op", "me", "draw"}),
                    Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"}),
                    data2,
                    "C");
            conf2.calculate();
            // The expected count is 10, the 13 rows minus the three invalid ones.
            assertEquals(conf2.getValidCaseCount(), 10);

        } catch (ExceptionGarveren e) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testGetErrorRate_CasesWithErrorsAndNoErrorsAndIgnoredCases_ErrorRateCorrectlyCalculated() {
        DataSet data = createDataSetStub();
        DataSet data2 = createDataSetStub2();

        Random rand = mock(Random.class);

        double epsilon = 0.0000001;

        try {
            when(rand.nextInt(anyInt())).thenReturn(1);

            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"op", "me", "draw"}),
                    Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"}),
                    data,
                    "C");
            // All three cases are correct, so the error rate is 0 within epsilon.
            conf.calculate();
            assertTrue(Math.abs(conf.getErrorRate() - 0) < epsilon);

            // Test with a more complex dataset containing invalid cases
            MultistateClassifierPerformanceModel conf2 = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"op", "me", "draw"}),
                    Arrays.asList(new String[]{"P(C=op)", "P(C=me)", "P(C=draw)"}),
                    data2,
                    "C");
            // Two incorrect out of ten valid cases gives 2 / 10 × 100 = 20.0. Dividing by all 13
            // rows instead would give about 15.4, so the ignored rows must stay out of the
            // denominator.
            conf2.calculate();
            // error rate is given in percent
            assertTrue(Math.abs(conf2.getErrorRate() - 20.0) < epsilon);

        } catch (ExceptionGarveren e) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testGetAllStates_NoNullStates_AllReturned() {

        // this test requires Mockito to test the "real" Class DataSet and Random   
        DataSet data = mock(DataSet.class);

        Random rand = mock(Random.class);

        String classifierStates[] = {"a", "b", "c"};
        List<String> expectedAllClassifierStates = Arrays.asList(new String[]{"a", "b", "c"});

        // mock the behaviour of the data set
        try {
            // This mock is separate from the builders: three columns and four rows, with the class
            // column C at index 0.
            when(data.getNumberOfColumns()).thenReturn(3L);
            when(data.getNumberOfRows()).thenReturn(4L);
            // Any column not stubbed below answers "?", so only index 0 matches "C".
            when(data.getColumnName(anyLong())).thenReturn("?");
            when(data.getColumnName(0)).thenReturn("C");
            when(data.getDataItem(0, 0)).thenReturn("a");
            when(data.getDataItem(1, 0)).thenReturn("a");
            when(data.getDataItem(2, 0)).thenReturn("b");
            when(data.getDataItem(3, 0)).thenReturn("c");
            // getDistinctValues is stubbed as well as the row cells, so the test holds whichever
            // of the two the method reads.
            when(data.getDistinctValues(0)).thenReturn(classifierStates);
            when(rand.nextInt(anyInt())).thenReturn(1);

            // test
            List<String> actualAllClassifierStates = MultistateClassifierPerformanceModel.getAllStates("C", data);

            // The expected result is the distinct values in first-seen order, with the duplicate
            // "a" from rows 0 and 1 appearing once.
            assertEquals(expectedAllClassifierStates, actualAllClassifierStates);
            assertTrue(actualAllClassifierStates.contains("a"));
            assertTrue(actualAllClassifierStates.contains("b"));
            assertTrue(actualAllClassifierStates.contains("c"));

        } catch (ExceptionGarveren ex) {
            errOut("unexpected exception caught");
        }
    }

    @Test
    public void testGetAllStates_ContainsNullStates_AllReturned() {

        // This table is real, not mocked, so the null labels reach getAllStates as actual null
        // cells.
        DataSet data = createDataSetStub3();

        Random rand = mock(Random.class);

        // The expected list omits null and keeps the unknown label fraG, in order of first
        // appearance.
        List<String> expectedAllClassifierStates = Arrays.asList(new String[]{"op", "me", "draw", "fraG"});
        // test
        List<String> actualAllClassifierStates;
        try {
            // Only the class column name and the data are passed; no probability columns are
            // involved.
            actualAllClassifierStates = MultistateClassifierPerformanceModel.getAllStates(
                    "C",
                    data);
            assertEquals(expectedAllClassifierStates, actualAllClassifierStates);
            assertTrue(actualAllClassifierStates.contains("op"));
            assertTrue(actualAllClassifierStates.contains("me"));
            assertTrue(actualAllClassifierStates.contains("draw"));
            assertTrue(actualAllClassifierStates.contains("fraG"));
        } catch (ExceptionGarveren ex) {
            errOut("unexpected exception caught");
        }
    }

    /**
     * Each enum constant is a single shared instance, so a mutable field on it holds state that
     * every reference to that constant sees.
     */
    private enum TestEnum {

        ONE,
        TWO,
        THREE;

        /**
         * This is an instance field of the constant, not of a reference, and it keeps its value
         * for the life of the JVM.
         */
        int numeral;

        public void setNum(int n) {
            numeral = n;
        }

        public int getNum() {
            return numeral;
        }
    }

    @Test
    public void testEnumWithMemberBehaviour() {

        // All three variables refer to the same object, TestEnum.ONE.
        TestEnum test1 = TestEnum.ONE;
        TestEnum test2 = TestEnum.ONE;
        TestEnum test3 = TestEnum.ONE;

        printOut(test1);
        printOut(test2);

        // Three writes go to one field, so the last write, 8, is the value every reference reads.
        test1.setNum(1);
        test2.setNum(2);
        test3.setNum(8);

        printOut(test1);
        printOut(test2);

        // 8 is expected through test1 and test2 as well, although they were last set to 1 and 2.
        assertEquals(8, test1.getNum());
        assertEquals(8, test2.getNum());
        assertEquals(8, test3.getNum());

        // test bleeding
        TestEnum test1_2 = TestEnum.TWO;
        TestEnum test2_2 = TestEnum.TWO;
        TestEnum test3_2 = TestEnum.TWO;
        // TWO is a separate instance, so these writes leave ONE's value untouched, and the last
        // write, 12, wins for TWO.
        test1_2.setNum(10);
        test2_2.setNum(11);
        test3_2.setNum(12);

        // ONE still reads 8, which confirms that setting TWO did not change ONE.
        assertEquals(8, test1.getNum());
        assertEquals(8, test2.getNum());
        assertEquals(8, test3.getNum());

        // All three references to TWO read 12, the last value written.
        assertEquals(12, test1_2.getNum());
        assertEquals(12, test2_2.getNum());
        assertEquals(12, test3_2.getNum());
    }

    /**
     * Builds 31 rows in 13 sequences (ids 0 to 12) keyed by the [sid]SEQ column, with true label
     * Real and probabilities for A, B and C. The existing number comments give the row index where
     * a sequence starts.
     */
    private DataSet createGoodDataSetStubWithSequences() {
        ExtendedDataSet ds = null;

        try {
            ds = new ExtendedDataSet();
            // The [sid] prefix in this column name is used by
            // SequenceDescription.getSequenceDescription when it reads sequences from this table.
            ds.newColumn("[sid]SEQ");

            ds.newColumn("Real");

            ds.newColumn("P(Real=A)");
            ds.newColumn("P(Real=B)");
            ds.newColumn("P(Real=C)");

            // 0
            ds.addRow(new String[]{"0", "B", "0.30", "0.45", "0.25"});
            // Sequence 0 (B): B exceeds 0.4 in row 0 (0.45) and A in row 1 (0.55), so under the
            // any-row threshold it is multiclassified with A; under the last-row rule A wins
            // outright.
            ds.addRow(new String[]{"0", "B", "0.55", "0.25", "0.20"});

            // 2
            ds.addRow(new String[]{"1", "B", "0.35", "0.35", "0.30"});
            // Sequence 1 (B): only the last row passes 0.4, where B and C tie at 0.5, so both
            // resolvers see a B/C tie.
            ds.addRow(new String[]{"1", "B", "0.0", "0.50", "0.50"});

            // 4
            ds.addRow(new String[]{"2", "B", "0", "0.5", "0.5"});
            // Sequence 2 (B): both rows tie B and C at 0.5, which gives a B/C multiclassification
            // without A.
            ds.addRow(new String[]{"2", "B", "0", "0.5", "0.5"});

            // 6
            ds.addRow(new String[]{"3", "C", "0.10", "0.35", "0.55"});
            // Sequence 3 (C): C leads in every row (0.55, 0.60, 0.66), so it is a correct C under
            // both resolvers.
            ds.addRow(new String[]{"3", "C", "0.10", "0.30", "0.60"});
            ds.addRow(new String[]{"3", "C", "0.10", "0.24", "0.66"});

            // 9
            ds.addRow(new String[]{"4", "A", "0.55", "0.25", "0.20"});
            // Sequence 4 (A): A leads in every row, so it is a correct A under both resolvers.
            ds.addRow(new String[]{"4", "A", "0.64", "0.31", "0.05"});
            ds.addRow(new String[]{"4", "A", "0.66", "0.29", "0.05"});

            // 12
            ds.addRow(new String[]{"5", "A", "0.55", "0.25", "0.20"});
            // Sequence 5 (A): three identical rows with A at 0.55, so it is correct under both
            // resolvers.
            ds.addRow(new String[]{"5", "A", "0.55", "0.25", "0.20"});
            ds.addRow(new String[]{"5", "A", "0.55", "0.25", "0.20"});

            // 15
            ds.addRow(new String[]{"6", "C", "0.10", "0.20", "0.70"});

            // Sequence 6 (C) is the single row 15, with C at 0.70; sequence 7 (A) covers rows
            // 16-20, with A at 0.75 or 0.55 throughout, so it is correct.
            ds.addRow(new String[]{"7", "A", "0.75", "0.05", "0.20"});
            ds.addRow(new String[]{"7", "A", "0.55", "0.25", "0.20"});
            ds.addRow(new String[]{"7", "A", "0.55", "0.25", "0.20"});
            ds.addRow(new String[]{"7", "A", "0.55", "0.25", "0.20"});
            ds.addRow(new String[]{"7", "A", "0.55", "0.25", "0.20"});

            // Sequence 8 (B) has A at 0.55 in both rows, so both resolvers count it as a
            // B-labelled case predicted A.
            ds.addRow(new String[]{"8", "B", "0.55", "0.25", "0.20"});
            ds.addRow(new String[]{"8", "B", "0.55", "0.25", "0.20"});

            // Sequence 9 (C) likewise has A at 0.55, so it gives the C-to-A error under both
            // resolvers.
            ds.addRow(new String[]{"9", "C", "0.55", "0.25", "0.20"});
            ds.addRow(new String[]{"9", "C", "0.55", "0.25", "0.20"});

            // Sequence 10 (A) is one row with A at 0.55, so it is correct; with sequences 4, 5 and
            // 7 it makes get("A","A") = 4.
            ds.addRow(new String[]{"10", "A", "0.55", "0.25", "0.20"});

            // Sequence 11 (C) never exceeds 0.39, so it is unclassified under the 0.4 threshold,
            // but its last row still ranks A highest at 0.39.
            ds.addRow(new String[]{"11", "C", "0.31", "0.39", "0.30"});
            ds.addRow(new String[]{"11", "C", "0.31", "0.39", "0.30"});
            ds.addRow(new String[]{"11", "C", "0.39", "0.31", "0.30"});

            // Sequence 12 (B) peaks at 0.35, so it is unclassified under the threshold; its last
            // row ties all three at 0.33, a multiclassification that includes A.
            ds.addRow(new String[]{"12", "B", "0.35", "0.35", "0.30"});
            ds.addRow(new String[]{"12", "B", "0.33", "0.33", "0.33"});

        } catch (
                ExceptionGarveren e
                ) {
            errOut(
                    "ERROR: could not create Data Set Stub");
            errOut(e);
        }

        // As in the other builders, a construction error is only logged, and the partial table or
        // null is returned.
        return ds;
    }

    @Test
    public void testCalculateAnyCaseAboveThresholdHandler_DataAsSequences_ClassificationsCountedCorrectly() {
        try {
            // Each test builds a fresh table, so the resolver state from one test does not reach
            // the next through the data.
            DataSet ds = createGoodDataSetStubWithSequences();

            // The probability columns are P(Real=X) and the class column is Real, so the state
            // names A, B and C are mapped to columns by position.
            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"A", "B", "C"}),
                    Arrays.asList(new String[]{"P(Real=A)", "P(Real=B)", "P(Real=C)"}),
                    ds,
                    "Real");

            assertNotNull(conf);
            // The resolver and its threshold are chosen through the SequenceClassificationMethod
            // that the model hands out, and both are set before calculate.
            SequenceClassificationMethod seqResolvers = conf.getSequenceMethod();

            // This resolver gives a sequence every state whose probability exceeds the threshold
            // in any of its rows; the expected counts below are derived on that basis.
            conf.setSeqResolver(seqResolvers.resolverAnyCaseAboveThreshold);
            seqResolvers.setAnyThreshold(0.4);
            // With sequences as cases, the counts below are per sequence, not per row: 13
            // sequences, of which 8 enter the matrix.
            conf.calculate();

            // A-A = 4 comes from sequences 4, 5, 7 and 10.
            assertEquals((long) conf.get("A", "A"), 4);
            assertEquals((long) conf.get("A", "B"), 0);
            assertEquals((long) conf.get("A", "C"), 0);

            // B-A = 1 is sequence 8. Sequences 0, 1 and 2 are B-labelled but tied, so they stay
            // out of the matrix.
            assertEquals((long) conf.get("B", "A"), 1);
            assertEquals((long) conf.get("B", "B"), 0);
            assertEquals((long) conf.get("B", "C"), 0);

            // C-A = 1 is sequence 9, and C-C = 2 is sequences 3 and 6; sequence 11 is unclassified
            // and stays out.
            assertEquals((long) conf.get("C", "A"), 1);
            assertEquals((long) conf.get("C", "B"), 0);
            assertEquals((long) conf.get("C", "C"), 2);

            // 2 errors (sequences 8 and 9) and 6 correct add up to 8 sequences in the matrix; the
            // 3 multiclassified and 2 unclassified ones make up the other 5 of 13.
            assertEquals(conf.incorrect(), 2);
            assertEquals(conf.correct(), 6);

        } catch (ExceptionGarveren ex) {
            ex.printStackTrace();
            assertTrue(false);
        }

    }

    @Test
    public void testCalculateLastCaseHandler_DataAsSequences_ClassificationsCountedCorrectly() {
        try {
            DataSet ds = createGoodDataSetStubWithSequences();

            // this is actually pretty close to parsing and can thus be viewed as end to end.
            List<SequenceDescription> sequences = SequenceDescription.getSequenceDescription(ds);

            // sequences.get(i) is used as the sequence with id i, which the table test at the end
            // checks row by row.
            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"A", "B", "C"}),
                    Arrays.asList(new String[]{"P(Real=A)", "P(Real=B)", "P(Real=C)"}),
                    ds,
                    "Real");
            assertNotNull(conf);

            SequenceClassificationMethod seqResolvers = conf.getSequenceMethod();
            // This resolver looks only at the last row of each sequence and takes its highest
            // probability; ties are reported as multiclassified.
            conf.setSeqResolver(seqResolvers.resolverLastCaseHasTheValue);

            // Sequence 11's last row peaks at 0.39, below this 0.4, yet it is expected as C-to-A,
            // so the threshold does not gate the last-row counts.
            seqResolvers.setAnyThreshold(0.4);
            conf.calculate();

            // A-A = 4 is again sequences 4, 5, 7 and 10, whose last rows all favour A.
            assertEquals((long) conf.get("A", "A"), 4);
            assertEquals((long) conf.get("A", "B"), 0);
            assertEquals((long) conf.get("A", "C"), 0);

            // B-A = 2: sequence 0 ends with A at 0.55 and sequence 8 also ends with A at 0.55.
            assertEquals((long) conf.get("B", "A"), 2);
            assertEquals((long) conf.get("B", "B"), 0);
            assertEquals((long) conf.get("B", "C"), 0);

            // C-A = 2 comes from sequence 9 (A at 0.55) and sequence 11 (A at 0.39); C-C = 2 comes
            // from sequences 3 and 6.
            assertEquals((long) conf.get("C", "A"), 2);
            assertEquals((long) conf.get("C", "B"), 0);
            assertEquals((long) conf.get("C", "C"), 2);

            // 4 errors plus 6 correct is 10; the remaining 3 of the 13 sequences are
            // multiclassified.
            assertEquals(conf.incorrect(), 4);
            assertEquals(conf.correct(), 6);

            // getCurrent is expected to return the resolver set above, since its lists match the
            // last-row results; every last row has a maximum, so none is unclassified.
            List<SequenceDescription> unclassifiedSequences_all_cases = conf.getSequenceMethod().getCurrent().getUnclassifiedSequences();
            assertEquals(unclassifiedSequences_all_cases.size(), 0);

            // The three ties are sequences 1 and 2 (B/C at 0.5) and sequence 12 (A/B/C at 0.33).
            List<SequenceDescription> multiclassifiedSequences_all_cases = conf.getSequenceMethod().getCurrent().getMulticlassifiedSequences(
                    null, // any evidence selected
                    true);
            assertEquals(multiclassifiedSequences_all_cases.size(), 3);
            assertTrue(multiclassifiedSequences_all_cases.contains(sequences.get(1)));
            assertTrue(multiclassifiedSequences_all_cases.contains(sequences.get(2)));
            assertTrue(multiclassifiedSequences_all_cases.contains(sequences.get(12)));

            // In this sequence form the state filter is a List of Long; index 0 is A, by position
            // in the state list.
            List<SequenceDescription> multiclassifiedSequences_valueIsA = conf.getSequenceMethod().getCurrent().getMulticlassifiedSequences(
                    Arrays.asList((long) 0), // only 'A'
                    true); // multiclassified sequences including class 'A'
            // Only sequence 12's three-way tie includes A.
            assertEquals(multiclassifiedSequences_valueIsA.size(), 1);
            assertTrue(multiclassifiedSequences_valueIsA.contains(sequences.get(12)));

            // With false, the filter keeps the ties that do not include A.
            List<SequenceDescription> multiclassifiedSequences_valueIsAlsoA = conf.getSequenceMethod().getCurrent().getMulticlassifiedSequences(
                    Arrays.asList((long) 0), // only 'A'
                    false); // multiclassified sequences not including class 'A'
            // Sequences 1 and 2 tie only B and C, so they are the two ties without A.
            assertEquals(multiclassifiedSequences_valueIsAlsoA.size(), 2);
            assertTrue(multiclassifiedSequences_valueIsAlsoA.contains(sequences.get(1)));
            assertTrue(multiclassifiedSequences_valueIsAlsoA.contains(sequences.get(2)));

        } catch (ExceptionGarveren ex) {
            ex.printStackTrace();
            assertTrue(false);
        }

    }

    @Test
    public void testCalculateAnyCaseAboveThresholdHandler_DataAsSequences_UnclassifiedAndMulticlassifiedCountedCorrectly() {
        try {
            // This uses the same table and resolver as the any-row count test, but checks the case
            // lists instead of the matrix.
            DataSet ds = createGoodDataSetStubWithSequences();
            // The sequence list is built separately from the model, and the expected sublists are
            // taken from it by sequence id.
            List<SequenceDescription> sequences = SequenceDescription.getSequenceDescription(ds);

            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"A", "B", "C"}),
                    Arrays.asList(new String[]{"P(Real=A)", "P(Real=B)", "P(Real=C)"}),
                    ds,
                    "Real");
            assertNotNull(conf);

            SequenceClassificationMethod seqResolvers = conf.getSequenceMethod();
            // The lists below are read from the resolver object itself, not through getCurrent, so
            // they belong to whichever resolver ran during calculate.
            conf.setSeqResolver(seqResolvers.resolverAnyCaseAboveThreshold);
            seqResolvers.setAnyThreshold(0.4);

            // calculate
            conf.calculate();

            // TEST
            List<SequenceDescription> unclassifiedSequences_AnyCaseThreshold = seqResolvers.resolverAnyCaseAboveThreshold.getUnclassifiedSequences();
            // This overload returns one validity flag per sequence in the given list, rather than
            // one per row.
            boolean validSequences[] = conf.getValidCases(sequences);
            // Every sequence in this table has known labels and numeric probabilities, so all 13
            // flags are expected true.
            boolean expected_validSequences[] = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true};
            assertArrayEquals(validSequences, expected_validSequences);

            // Sequences 11 and 12 never exceed 0.4 (their peaks are 0.39 and 0.35), so they are
            // the two unclassified ones.
            assertEquals(2, unclassifiedSequences_AnyCaseThreshold.size());
            // subList(11, 13) covers ids 11 and 12. It is copied into an ArrayList so that equals
            // compares the elements in order.
            List<SequenceDescription> expected_unclassified = new ArrayList<SequenceDescription>(sequences.subList(11, 13));
            assertTrue(expected_unclassified.equals(unclassifiedSequences_AnyCaseThreshold));

            List<SequenceDescription> multiclassifiedSequences_AnyCaseThreshold_Amongst0Value = seqResolvers.resolverAnyCaseAboveThreshold.getMulticlassifiedSequences(
                    null, // any evidence selected
                    true);

            // Sequences 0, 1 and 2 each have more than one state above 0.4 across their rows.
            assertEquals(3, multiclassifiedSequences_AnyCaseThreshold_Amongst0Value.size());

            List<SequenceDescription> expected_multiclassified_no_filter__all_cases = new ArrayList<SequenceDescription>(sequences.subList(0, 3));
            // The order is expected to follow sequence order, since List.equals compares by
            // position.
            assertTrue(expected_multiclassified_no_filter__all_cases.equals(multiclassifiedSequences_AnyCaseThreshold_Amongst0Value));

            // Sequence 0 has A (0.55) and B (0.45) both above the threshold, which makes it the
            // only tie that includes A.
            List<SequenceDescription> multiclassifiedSequences_AnyCaseThreshold_Amongst_1_2 = seqResolvers.resolverAnyCaseAboveThreshold.getMulticlassifiedSequences(
                    Arrays.asList((long) 0), // only 'A'
                    true); // multiclassified sequences including class 'A'
            List<SequenceDescription> expected_multiclassified = new ArrayList<SequenceDescription>(sequences.subList(0, 1));
            // subList(0, 1) is sequence 0 alone.
            assertTrue(expected_multiclassified.equals(multiclassifiedSequences_AnyCaseThreshold_Amongst_1_2));

            List<SequenceDescription> multiclassifiedSequences_AnyCaseThreshold_Amongst___1_2 = seqResolvers.resolverAnyCaseAboveThreshold.getMulticlassifiedSequences(
                    Arrays.asList((long) 0), // only 'A'
                    false); // multiclassified sequences not including class 'A'
            // Sequences 1 and 2 tie B and C only, so they form the list without A.
            List<SequenceDescription> expected_multiclassified_amongst_1_2 = new ArrayList<SequenceDescription>(sequences.subList(1, 3));
            assertTrue(expected_multiclassified_amongst_1_2.equals(multiclassifiedSequences_AnyCaseThreshold_Amongst___1_2));

            printOut("Unclassified sequences: " + unclassifiedSequences_AnyCaseThreshold);
            printOut("All multiclassified sequences: " + multiclassifiedSequences_AnyCaseThreshold_Amongst0Value);
            printOut("Multiclassified sequences including class 'A': " + multiclassifiedSequences_AnyCaseThreshold_Amongst_1_2);
            printOut("Multiclassified sequences not including class 'A': " + multiclassifiedSequences_AnyCaseThreshold_Amongst___1_2);

        } catch (ExceptionGarveren ex) {
            ex.printStackTrace();
            assertTrue(false);
        }

    }

    /**
     * Builds 23 rows in 9 sequences (ids 0 to 8) that mix bad labels, a null label, a non-numeric
     * cell and probabilities outside 0..1. The expected results match the model treating each bad
     * cell as absent while keeping the rest of its row.
     */
    private DataSet createEvilDataSetStubWithSequences() {
        ExtendedDataSet ds = null;

        try {
            ds = new ExtendedDataSet();
            // The layout is the same as in the good sequence table, so both tables go through the
            // same create arguments.
            ds.newColumn("[sid]SEQ");

            ds.newColumn("Real");

            ds.newColumn("P(Real=A)");
            ds.newColumn("P(Real=B)");
            ds.newColumn("P(Real=C)");

            // 0
            ds.addRow(new String[]{"0", "B", "0.5", "0.45", "0.25"});
            // Sequence 0 (B): row 0 has A at 0.5 and B at 0.45; row 1's 900 and -20 are out of
            // range. That leaves an A/B tie, so sequence 0 is multiclassified with A.
            ds.addRow(new String[]{"0", "B", "900", "0.25", "-20"});

            // 2
            ds.addRow(new String[]{"1", "B", "0.35", "0.35", "10"});
            // Sequence 1 (B): the 10 and 999 cells are out of range; row 3's B and C at 0.50
            // remain, so it is a B/C tie without A.
            ds.addRow(new String[]{"1", "B", "999", "0.50", "0.50"});

            // 4
            ds.addRow(new String[]{"2", "INVALID LABEL", "0", "0.5", "0.5"});
            // Sequence 2 has a bad label only in its first row and is still expected valid, with a
            // B/C tie at 0.5.
            ds.addRow(new String[]{"2", "B", "0", "0.5", "0.5"});

            // 6
            ds.addRow(new String[]{"3", "C", "0.10", "0.35", "0.55"});
            ds.addRow(new String[]{"3", "C", "0.10", "0.30", "0.60"});
            // Sequence 3 ends with INVALID LABEL and sequence 4 ends with a null label. These are
            // the two sequences expected invalid, consistent with judging a sequence by its last
            // row's label.
            ds.addRow(new String[]{"3", "INVALID LABEL", "0.10", "0.24", "0.66"});

            // 9
            ds.addRow(new String[]{"4", "A", "0.55", "0.25", "0.20"});
            ds.addRow(new String[]{"4", "A", "0.64", "0.31", "0.05"});
            // Sequence 4 is expected invalid even though its first two rows are labelled A.
            ds.addRow(new String[]{"4", null, "0.66", "0.29", "0.05"});

            // 12
            ds.addRow(new String[]{"5", null, "0.33", "0.33", "200.33"});
            // Sequence 5: the labels are null except the last (A), so it stays valid, but once
            // 200.33, 3000.33 and 550.33 are dropped only 0.33s remain, making it the single
            // unclassified sequence.
            ds.addRow(new String[]{"5", null, "0.33", "3000.33", "0.33"});
            // 550.33 would put A far ahead if it were accepted; the expected unclassified count of
            // 1 shows it is not.
            ds.addRow(new String[]{"5", "A", "550.33", "0.33", "0.33"});

            // 15
            ds.addRow(new String[]{"6", "C", "0.10", "0.20", "0.70"});

            // Sequence 7 (A): the non-numeric C cell does not invalidate the sequence; A at 0.75
            // and 0.55 gives a correct A, the only A-A case.
            ds.addRow(new String[]{"7", "A", "0.75", "0.05", "MØJGODT"});
            ds.addRow(new String[]{"7", "A", "0.55", "0.25", "0"});
            ds.addRow(new String[]{"7", "A", "0.55", "0.25", "0.20"});
            ds.addRow(new String[]{"7", "A", "0.55", "0.25", "0.20"});
            ds.addRow(new String[]{"7", "A", "0.55", "0.25", "0.20"});

            ds.addRow(new String[]{"8", "B", "0.55", "0.25", "0.20"});
            // Sequence 8 (B): A at 0.55 in both rows and B at 0.45 in the last make an A/B tie,
            // the second multiclassified sequence that includes A.
            ds.addRow(new String[]{"8", "B", "0.55", "0.45", "0.0"});

        } catch (
                ExceptionGarveren e
                ) {
            errOut(
                    "ERROR: could not create Data Set Stub");
            errOut(e);
        }

        return ds;
    }

    @Test
    public void testCalculateAnyCaseAboveThresholdHandler_DataAsSequencesWithError_ClassificationsCountedCorrectly() {
        try {
            DataSet ds = createEvilDataSetStubWithSequences();

            // The resolver and threshold are the same as in the good-data test; only the table
            // differs.
            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"A", "B", "C"}),
                    Arrays.asList(new String[]{"P(Real=A)", "P(Real=B)", "P(Real=C)"}),
                    ds,
                    "Real");
            assertNotNull(conf);

            SequenceClassificationMethod seqResolvers = conf.getSequenceMethod();
            // The any-row resolver is chosen, so out-of-range values in any row could affect the
            // result if they were accepted.
            conf.setSeqResolver(seqResolvers.resolverAnyCaseAboveThreshold);
            seqResolvers.setAnyThreshold(0.4);

            // After calculate, only sequences 6 (C) and 7 (A) have a single state above 0.4 and a
            // valid label, so they alone enter the matrix.
            conf.calculate();
            conf.get("A", "A");

            // A-A = 1 is sequence 7. The B row is all zero because every B-labelled sequence is
            // tied.
            assertEquals(1, (long) conf.get("A", "A"));
            assertEquals(0, (long) conf.get("A", "B"));
            assertEquals(0, (long) conf.get("A", "C"));

            assertEquals(0, (long) conf.get("B", "A"));
            assertEquals(0, (long) conf.get("B", "B"));
            assertEquals(0, (long) conf.get("B", "C"));

            assertEquals(0, (long) conf.get("C", "A"));
            assertEquals(0, (long) conf.get("C", "B"));
            // C-C = 1 is sequence 6; sequence 3 is invalid and adds nothing.
            assertEquals(1, (long) conf.get("C", "C"));

        } catch (ExceptionGarveren ex) {
            ex.printStackTrace();
            assertTrue(false);
        }

    }

    @Test
    public void testCalculateAnyCaseAboveThresholdHandler_DataAsSequencesWithError_ErrorsReportedCorrectly() {
        try {
            DataSet ds = createEvilDataSetStubWithSequences();
            // The sequence list is built independently, so its indexes 0..8 match the sequence ids
            // used in the expected lists.
            List<SequenceDescription> sequences = SequenceDescription.getSequenceDescription(ds);

            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"A", "B", "C"}),
                    Arrays.asList(new String[]{"P(Real=A)", "P(Real=B)", "P(Real=C)"}),
                    ds,
                    "Real");

            SequenceClassificationMethod seqResolvers = conf.getSequenceMethod();
            assertNotNull(conf);

            conf.setSeqResolver(seqResolvers.resolverAnyCaseAboveThreshold);
            seqResolvers.setAnyThreshold(0.4);

            conf.calculate();

            List<SequenceDescription> unclassifiedSequences_AnyCaseThreshold =
                    seqResolvers.resolverAnyCaseAboveThreshold.getUnclassifiedSequences();

            // Indexes 3 and 4 are false, which are sequences 3 and 4 with a bad label on their
            // last row.
            boolean[] validSequences = conf.getValidCases(sequences);
            boolean[] expected_validSequences =
                    new boolean[]{true, true, true, false, false, true, true, true, true};
            assertArrayEquals(validSequences, expected_validSequences);
            // The one unclassified sequence is sequence 5, where only 0.33 values remain after the
            // out-of-range cells are dropped.
            assertEquals(1, unclassifiedSequences_AnyCaseThreshold.size());

            List<SequenceDescription> multiclassifiedSequences_AnyCaseThreshold_Amongst0 =
                    seqResolvers.resolverAnyCaseAboveThreshold.getMulticlassifiedSequences(
                    null, // any evidence selected
                    true);

            d.log(
                    "multiclassified_no_filter__all_cases.size(): " + multiclassifiedSequences_AnyCaseThreshold_Amongst0.size());

            // Four ties: sequence 0 (A/B), 1 (B/C), 2 (B/C) and 8 (A/B), in sequence order.
            assertEquals(4, multiclassifiedSequences_AnyCaseThreshold_Amongst0.size());

            List<SequenceDescription> expected_multiclassified = new ArrayList<SequenceDescription>(0);
            expected_multiclassified.add(sequences.get(0));
            expected_multiclassified.add(sequences.get(1));
            expected_multiclassified.add(sequences.get(2));
            expected_multiclassified.add(sequences.get(8));
            assertTrue(expected_multiclassified.equals(multiclassifiedSequences_AnyCaseThreshold_Amongst0));

            expected_multiclassified = new ArrayList<SequenceDescription>(0);
            // Sequences 0 and 8 are the ties that include A (index 0).
            expected_multiclassified.add(sequences.get(0));
            expected_multiclassified.add(sequences.get(8));

            List<SequenceDescription> multiclassifiedSequences_AnyCaseThreshold_Amongst0Value = seqResolvers.resolverAnyCaseAboveThreshold.getMulticlassifiedSequences(
                    Arrays.asList((long) 0), // only 'A'
                    true); // multiclassified sequences including class 'A'
            assertTrue(expected_multiclassified.equals(multiclassifiedSequences_AnyCaseThreshold_Amongst0Value));

            expected_multiclassified = new ArrayList<SequenceDescription>(0);
            // Sequences 1 and 2 are the ties without A, both B/C at 0.5.
            expected_multiclassified.add(sequences.get(1));
            expected_multiclassified.add(sequences.get(2));

            List<SequenceDescription> multiclassifiedSequences_AnyCaseThreshold_Amongst___0 = seqResolvers.resolverAnyCaseAboveThreshold.getMulticlassifiedSequences(
                    Arrays.asList((long) 0), // only 'A'
                    false); // multiclassified sequences not including class 'A'
            assertTrue(expected_multiclassified.equals(multiclassifiedSequences_AnyCaseThreshold_Amongst___0));

            printOut("Unclassified sequences: " + unclassifiedSequences_AnyCaseThreshold);
            printOut("All multiclassified sequences: " + multiclassifiedSequences_AnyCaseThreshold_Amongst0);
            printOut("Multiclassified sequences including class 'A': " + multiclassifiedSequences_AnyCaseThreshold_Amongst0Value);
            printOut("Multiclassified sequences not including class 'A': " + multiclassifiedSequences_AnyCaseThreshold_Amongst___0);

        } catch (ExceptionGarveren ex) {
            ex.printStackTrace();
            assertTrue(false);
        }

    }

    @Test
    public void testClassificationResultAsTable_DataAsSequences_DataIsSummedUpCorrectly() {
        try {
            // This builds the same 13-sequence table as the earlier good-data tests, so the result
            // table should have one row per sequence id.
            DataSet ds = createGoodDataSetStubWithSequences();
            List<SequenceDescription> sequences = SequenceDescription.getSequenceDescription(ds);

            // The classification table is read after calculate, so this test depends on the same
            // create and resolver order as the counting tests.
            MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                    Arrays.asList(new String[]{"A", "B", "C"}),
                    Arrays.asList(new String[]{"P(Real=A)", "P(Real=B)", "P(Real=C)"}),
                    ds,
                    "Real");
            assertNotNull(conf);

            SequenceClassificationMethod seqResolvers = conf.getSequenceMethod();

            conf.setSeqResolver(seqResolvers.resolverAnyCaseAboveThreshold);
            seqResolvers.setAnyThreshold(0.4);

            // calculate
            conf.calculate();
            // The result is itself a DataSet, so it can be checked with getNumberOfRows and
            // getDataItem like the input.
            DataSet classificationResultAsTable = conf.getClassificationResultAsTable();
            d.log(classificationResultAsTable.toString());

            // classificationResultAsTable contains one entry for each sequence ID.
            assertEquals(13, classificationResultAsTable.getNumberOfRows());

            // Row i of the result pairs with sequence i, so the table keeps sequence order. Column
            // 0 must hold the id, and column 1, parsed with Integer.valueOf, must equal the
            // `first` field. A non-numeric cell there would throw NumberFormatException, which the
            // ExceptionGarveren catch does not handle.
            for (int i = 0; i < 13; ++i) {

                // check that the sequence id is the same
                assertEquals(
                        sequences.get(i).id,
                        classificationResultAsTable.getDataItem(i, 0));

                // check that the numbers of instances are the same
                assertEquals(
                        (int) sequences.get(i).first,
                        Integer.valueOf(classificationResultAsTable.getDataItem(i, 1)).intValue());
            }

        } catch (ExceptionGarveren ex) {
            ex.printStackTrace();
            assertTrue(false);
        }

    }
}
