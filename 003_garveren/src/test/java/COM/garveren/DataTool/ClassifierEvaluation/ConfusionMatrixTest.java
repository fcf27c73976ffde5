/*
 * Unit tests that build a small in-memory data set of twenty rows, each with a real class and a
 * belief for class A, and feed it to BinaryClassifierPerformanceModel. They check confusion-matrix
 * counts at threshold 0.5 and the size of the ROC data, once per row and once per sequence after
 * the first column is renamed with a [sid] prefix. Two further tests run a mocked four-value
 * number column through a local two-way range filter and through DataUtil.updateColumnNumberIsSet,
 * and compare how each changes a selection array. Every model test follows the same order: actual
 * class column, belief column, target class, updateValidCases, then evaluation.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import COM.garveren.DataTool.DataToolTestRunner;
import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.Arrays;

import org.junit.Test;
import org.mockito.Mockito;

public class ConfusionMatrixTest
{
    /**
     * The per-row comments below mark the cell each row should land in at threshold 0.5. On
     * ExceptionGarveren the error is reported and null is returned to the caller.
     */
    private DataSet createDataSetStub1()
    {
        ExtendedDataSet dataSetStub = null;
        
        try
        {
            ExtendedDataSet newStub = new ExtendedDataSet();
            
            // Tests use these indices: 0 SEQ, 1 Real, 2 Target, 3 P(Real=A). The Target column is
            // never handed to the model.
            String[] headers = new String[]
            {
                "SEQ", "Real", "Target", "P(Real=A)"
            };
            newStub.addColumns(headers);
            
            // Ten SEQ values (0 to 6, 8, 9 and A) each hold two rows. Within each pair Real is the
            // same and both beliefs fall on the same side of 0.5 (SEQ 3 has 0.80 and 0.85), so row
            // counts are exactly twice the sequence counts.
            String[][] rows = new String[][]
            {
                {
                    "0", "A", "A", "0.55"
                }, // TP
                {
                    "0", "A", "A", "0.55"
                }, // TP
                {
                    "1", "A", "A", "0.85"
                }, // TP
                {
                    "1", "A", "A", "0.85"
                }, // TP
                {
                    "2", "A", "A", "0.75"
                }, // TP
                {
                    "2", "A", "A", "0.75"
                }, // TP
                {
                    "3", "A", "A", "0.80"
                }, // TP
                {
                    "3", "A", "A", "0.85"
                }, // TP
                {
                    "4", "A", "B", "0.35"
                }, // FN
                {
                    "4", "A", "B", "0.35"
                }, // FN
                {
                    "5", "A", "B", "0.25"
                }, // FN
                {
                    "5", "A", "B", "0.25"
                }, // FN
                {
                    "6", "A", "B", "0.20"
                }, // FN
                {
                    "6", "A", "B", "0.20"
                }, // FN
                {
                    "8", "B", "A", "0.55"
                }, // FP
                {
                    "8", "B", "A", "0.55"
                }, // FP
                {
                    "9", "B", "B", "0.25"
                }, // TN
                {
                    "9", "B", "B", "0.25"
                }, // TN
                {
                    "A", "B", "B", "0.15"
                }, // TN
                {
                    "A", "B", "B", "0.15"
                }, // TN
            };
            for(String[] row : rows)
            {
                newStub.addRow(row);
            }
            // Assigned only after every row is added, so a failure part-way returns null rather
            // than a partly filled set.
            dataSetStub = newStub;
        }
        catch(ExceptionGarveren eh)
        {
            DataToolTestRunner.errOut("ERROR: could not create Data Set Stub");
            DataToolTestRunner.errOut(eh);
        }

        return dataSetStub;
    }
    
    /**
     * Reads the matrix as [predicted][actual], with index 0 for the target class: [0][0] TP,
     * [0][1] FP, [1][0] FN, [1][1] TN.
     */
    public static String toString(int[][] confusionmatrix)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("TP  |  FP \t\t" + confusionmatrix[0][0] + " | " + confusionmatrix[0][1] + "\n");
        sb.append("----------\t\t----------\n");
        sb.append("FN  |  TN \t\t" + confusionmatrix[1][0] + " | " + confusionmatrix[1][1] + "\n");
        
        return sb.toString();
    }
    
    @Test
    public void testGetConfusionMatrixData_DataIID_AllValid()
    {
        DataSet dataSetStub = createDataSetStub1();
        
        try
        {
            // Construct the Performance model
            BinaryClassifierPerformanceModel confusionMatrixModel = new BinaryClassifierPerformanceModel(dataSetStub);

            // Load data
            confusionMatrixModel.setActualClassColumn(1); // Real
            // Predictions come only from comparing this belief with the threshold; the Target
            // column 2 is never set.
            confusionMatrixModel.setTargetBeliefColumn(3); // P(Real=A)
            
            confusionMatrixModel.setTargetClass(new DataUtil.ClassVariant("A"));
            // Called after the columns and target class are chosen and before canEvaluate, the
            // order every test here keeps.
            confusionMatrixModel.updateValidCases();
            
            // Check that the model can be evaluated
            assertTrue(confusionMatrixModel.canEvaluate());

            // Run
            BinaryClassifierPerformanceModel.ConfusionMatrixData cmData = confusionMatrixModel.getConfusionMatrixData(0.5);
            assertNotNull(cmData);
            
            // Inspect 
            DataToolTestRunner.printOut(toString(cmData.matrix_predicted_actual));

            // Per row at 0.5: the eight A rows with beliefs 0.55 to 0.85 are TP, the two B rows at
            // 0.55 are FP, the six A rows at 0.35, 0.25 and 0.20 are FN, and the four B rows at
            // 0.25 and 0.15 are TN, giving 8+2+6+4 = 20.
            assertEquals(8, cmData.matrix_predicted_actual[0][0]);
            assertEquals(4, cmData.matrix_predicted_actual[1][1]);

            assertEquals(2, cmData.matrix_predicted_actual[0][1]);
            assertEquals(6, cmData.matrix_predicted_actual[1][0]);
        }
        catch(ExceptionGarveren h1)
        {
            h1.printStackTrace();
            // assertTrue(false) turns any thrown exception into a test failure after its stack
            // trace is printed.
            assertTrue(false);
        }
        catch(BinaryClassifierPerformanceModel.BinaryClassificationUserError u1)
        {
            u1.printStackTrace();
            assertTrue(false);
        }              
    }

    @Test
    public void testGetConfusionMatrixData_DataIsSequences_AllValid()
    {
        // Give the internal seperator (if it is a sequence column) by name
        DataSet dataSetStub = createDataSetStub1();
        
        try
        {
            // Renaming column 0 with the [sid] prefix is the only difference from the per-row
            // test, and the expected counts below are one per SEQ value.
            dataSetStub.setColumnName(0, "[sid]SEQ");
            
            // Construct the Performance model
            BinaryClassifierPerformanceModel confusionMatrixModel = new BinaryClassifierPerformanceModel(dataSetStub);

            // Load data
            confusionMatrixModel.setActualClassColumn(1); // Real
            confusionMatrixModel.setTargetBeliefColumn(3); // P(Real=A)
            
            confusionMatrixModel.setTargetClass(new DataUtil.ClassVariant("A"));
            confusionMatrixModel.updateValidCases();
            
            // Check that the model can be evaluated
            assertTrue(confusionMatrixModel.canEvaluate());

            // Run
            BinaryClassifierPerformanceModel.ConfusionMatrixData cmData = confusionMatrixModel.getConfusionMatrixData(0.5);
            assertNotNull(cmData);
            
            // Inspect 
            DataToolTestRunner.printOut(toString(cmData.matrix_predicted_actual));

            // Per sequence: SEQ 0 to 3 are TP (4), SEQ 8 is FP (1), SEQ 4 to 6 are FN (3), and SEQ
            // 9 and A are TN (2). Each is half the per-row count because every sequence has two
            // rows.
            assertEquals(4, cmData.matrix_predicted_actual[0][0]);
            assertEquals(2, cmData.matrix_predicted_actual[1][1]);

            assertEquals(1, cmData.matrix_predicted_actual[0][1]);
            assertEquals(3, cmData.matrix_predicted_actual[1][0]);
        }
        catch(ExceptionGarveren h1)
        {
            h1.printStackTrace();
            assertTrue(false);
        }
        catch(BinaryClassifierPerformanceModel.BinaryClassificationUserError u1)
        {
            u1.printStackTrace();
            assertTrue(false);
        }              
    }

    @Test
    public void testGetROCData_DataIsSequences_AllValid()
    {
        // Give the internal separator (if it is a sequence column) by name
        DataSet dataSetStub = createDataSetStub1(); 
        
        try
        {
            // Same [sid] renaming as above, so the expected ROC size is ten, one per sequence, not
            // twenty rows.
            dataSetStub.setColumnName(0, "[sid]SEQ");
            
            // Construct the Performance model
            BinaryClassifierPerformanceModel confusionMatrixModel = new BinaryClassifierPerformanceModel(dataSetStub);

            // Load data
            confusionMatrixModel.setActualClassColumn(1); // Real
            confusionMatrixModel.setTargetBeliefColumn(3); // P(Real=A)
            
            confusionMatrixModel.setTargetClass(new DataUtil.ClassVariant("A"));
            confusionMatrixModel.updateValidCases();
            
            // Check that the model can be evaluated
            assertTrue(confusionMatrixModel.canEvaluate());
            
            // Run ROC analysis
            BinaryClassifierPerformanceModel.ROCData rocData = confusionMatrixModel.getROCData();
            assertNotNull(rocData);
            
            // Inspect
            DataToolTestRunner.printOut(new ExtendedDataSet(dataSetStub));
            
            assertEquals(10, rocData.numRows); // (4 + 1) TP,FP + (3 + 2) FN,TN = 10
        }        
        catch(ExceptionGarveren h1)
        {
            h1.printStackTrace();
            assertTrue(false);
        }
        catch(BinaryClassifierPerformanceModel.BinaryClassificationUserError u1)
        {
            u1.printStackTrace();
            assertTrue(false);
        }              
    }
    
    private DataSet createDataSetStubWithSequences()
    {
        ExtendedDataSet dataSetStub = null;
        
        try
        {
            dataSetStub = new ExtendedDataSet();
            
            String[] classNames = new String[]
            {
                "Real", "P(Real=A)"
            };
            
            for(String className : classNames)
            {
                dataSetStub.newColumn(className);
            }
            
            String[][] rowData1 = new String[][]
            {
                {
                    "A", "0.30"
                },
                {
                    "A", "0.35"
                },
                {
                    "B", "93.10"
                },
                {
                    "A", "9000.10"
                },
            };
            
            for(String[] row: rowData1)
            {
                dataSetStub.addRow(row);
            }
        }
        catch(ExceptionGarveren eh)
        {
            DataToolTestRunner.errOut("ERROR: could not create Data Set Stub");
            DataToolTestRunner.errOut(eh);
        }
        
        return dataSetStub;
    }
   
    /**
     * With checkLargerEqBound true, sets selection[i] to true for each value inside [lowerBound,
     * upperBound] and leaves other entries as they were. With false, an entry becomes false only
     * when its value is both below lowerBound and above upperBound, which cannot hold while
     * lowerBound <= upperBound, so the array is left unchanged.
     */
    private static void updateColumnNumberIsSet(
        DataSet dataSet, 
        long column,
        boolean checkLargerEqBound,
        boolean[] selection,
        double missingNumber,
        double lowerBound,
        double upperBound
    ) throws ExceptionGarveren
    {
        double[] data = dataSet.getNumbers(column, missingNumber);
        
        // identify valid belief data
        for(int i=0; i < data.length; i++)
        {
            if(data[i] >= lowerBound == checkLargerEqBound)
            {
                if(data[i] <= upperBound == checkLargerEqBound)
                {
                    selection[i] = checkLargerEqBound;
                }
            }
        }
    }    
    
    @Test
    public void testDataUtil_ColumNumberIsSet_OldVersion()
    {
        boolean[] selection0 = new boolean[] {false, false, false, false};
        boolean[] selection2 = new boolean[] {false, false, false, false};
        boolean[] selection1 = new boolean[] {true, true, true, true};
        
        boolean[] expected0 = new boolean[] {false, false, false, false};
        boolean[] expected2 = new boolean[] {true, true, false, false};
        boolean[] expected1 = new boolean[] {true, true, false, false};
        
        double[] data = new double[] {0.3, 0.5, 95, 9000};
        double lowerBound = 0.0;
        double upperBound = 1.0;
        // The mock returns this data only for getNumbers(1, 100.0), so every call passes column 1
        // and this missing value; no data value equals it.
        double missing = 100.0;

        try
        {
            DataSet dataSet = Mockito.mock(DataSet.class);
            when(dataSet.getNumbers(1, 100.0)).thenReturn(data);
            
            // With false on an all-false array nothing changes, so it stays all false.
            updateColumnNumberIsSet(dataSet, 1, false, selection0, missing, lowerBound, upperBound);
            assertArrayEquals(expected0, selection0);
            
            // With true, 0.3 and 0.5 lie in [0, 1] and become true, while 95 and 9000 stay false.
            updateColumnNumberIsSet(dataSet, 1, true, selection2, missing, lowerBound, upperBound);
            assertArrayEquals(expected2, selection2);
            
            updateColumnNumberIsSet(dataSet, 1, false, selection1, missing, lowerBound, upperBound);
            // With false, the all-true array is left as it was, so it differs from expected1;
            // hence assertFalse.
            assertFalse(Arrays.equals(expected1, selection1));
        }
        catch(ExceptionGarveren eh)
        {
            eh.printStackTrace();
            assertTrue(false);
        }
        
    }
    
    
    @Test
    public void testDataUtil_ColumNumberIsSet_NewVersion()
    {
        boolean[] selection0 = new boolean[] {false, false, false, false};
        boolean[] selection2 = new boolean[] {false, false, false, false};
        boolean[] selection1 = new boolean[] {true, true, true, true};
        
        boolean[] expected0 = new boolean[] {false, false, false, false};
        boolean[] expected2 = new boolean[] {false, false, false, false};
        boolean[] expected1 = new boolean[] {true, true, false, false};
        
        double[] data = new double[] {0.3, 0.5, 95, 9000};
        double lowerBound = 0.0;
        double upperBound = 1.0;
        double missing = 100.0;

        try
        {
            DataSet dataSet = Mockito.mock(DataSet.class);
            when(dataSet.getNumbers(1, 100.0)).thenReturn(data);
            
            // The library method only ever clears entries, so an all-false array stays all false.
            DataUtil.updateColumnNumberIsSet(dataSet, 1, selection0, missing, lowerBound, upperBound);
            assertArrayEquals(expected0, selection0);
            
            // Unlike the local filter called with true, it never sets entries to true, so
            // selection2 stays all false.
            DataUtil.updateColumnNumberIsSet(dataSet, 1, selection2, missing, lowerBound, upperBound);
            assertArrayEquals(expected2, selection2);
            
            DataUtil.updateColumnNumberIsSet(dataSet, 1, selection1, missing, lowerBound, upperBound);
            // 95 and 9000 lie outside [0, 1] and are cleared, giving {true, true, false, false}.
            assertArrayEquals(expected1, selection1);
        }
        catch(ExceptionGarveren eh)
        {
            eh.printStackTrace();
            assertTrue(false);
        }
        
    }        
    
    /**
     * Expects a minimal Hamming distance of 0 between a name and the same name with prob in front
     * of it.
     */
    @Test
    public void testHammingDistance_001()
    {
        // positive checks
        assertEquals(ColumnNameUtils.getMinimalHammingDistance("THENAME", "probTHENAME"), 0);
    }    
}
