/*
 * Unit tests for the analysis helpers: array slicing and interval handling in PrehashedColumn,
 * column projection through AnalysisPanel.getDataProjection, and chopping of sequence data for
 * time-based AUC in TimeAUCPlotPanel. The projection tests mock DataPlot and IPlotColumn, so only
 * the stubbed column names drive the selection, and they use the fixture built by getPlotDataSet.
 * The time-AUC tests share two generated data sets made of a sequence-id column, a class column, a
 * belief column and a noise column. These tests catch ExceptionGarveren and print it instead of
 * failing, so several of them only show that no unchecked exception escapes.
 */
package COM.garveren.DataTool.Analysis;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import COM.garveren.DataTool.ClassifierEvaluation.BinaryClassifierPerformanceModel;
import COM.garveren.DataTool.ClassifierEvaluation.DataUtil;
import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

public class AnalysisPanelTest {
	
	/**
	 * Tolerance for comparing double arrays; every expected value here is a small whole number.
	 */
	private static final double DELTA = 1e-15;

	
	@Test
	public void testColumnArrCpy_ArrayIsNonNull_NewArrayWithRigtPartReturned(){
		
		double[] oy = new double[]{0d,1d,2d,3d,4d,5d,6d,7d,8d,9d};
		
		double[] ey = new double[]{1d,2d,3d,4d,5d,6d,7d,8d};
		// arrCpy(oy,1,8) must yield the 8 elements starting at index 1, the values 1 through 8, so
		// the last argument is a count and not an end index.
		double[] y = PrehashedColumn.arrCpy(oy,1,8);
		
		Assert.assertArrayEquals("arrays must be equal ", ey, y, DELTA);
		
	}

	
	@Test
	public void testColumnArrCpy_ArrayIsNull_NullReturned(){
		
		double [] oy = null;
		
		// A null source yields null and not an exception; assertArrayEquals treats two nulls as
		// equal.
		double [] y =  PrehashedColumn.arrCpy(oy,1,8);
		
		Assert.assertArrayEquals("arrays must be equal ", oy, y, DELTA);
		
	}
	
	
	
	
	/**
	 * Fixture of 16 rows in seven sequences. Only "a sequence", at rows 6 to 9, holds distinct
	 * cells such as X0..X3 that the projection test checks; the other rows repeat filler values.
	 */
	DataSet getPlotDataSet() throws ExceptionGarveren{
		
		ExtendedDataSet eds = new ExtendedDataSet();
		eds.addColumns("[sid]seq","X","Y1","Y2","Color");
		
		// first sequence.
		eds.addRow("blib" ,"1","3","4","1");
		eds.addRow("blib" ,"1","3","4","1");
		
		eds.addRow("blab" ,"1","3","4","1");
		eds.addRow("blab" ,"1","3","4","1");
		
		eds.addRow("blob" ,"1","3","4","1");
		eds.addRow("blob" ,"1","3","4","1");
		
		eds.addRow("a sequence" ,"X0","Y10","Y20","Color0");
		eds.addRow("a sequence" ,"X1","Y11","Y21","Color1");
		eds.addRow("a sequence" ,"X2","Y12","Y22","Color2");
		eds.addRow("a sequence" ,"X3","Y13","Y23","Color3");
		
		eds.addRow("blyb" ,"1","3","4","1");
		eds.addRow("blyb" ,"1","3","4","1");
		
		eds.addRow("bleb" ,"1","3","4","1");
		eds.addRow("bleb" ,"1","3","4","1");
		
		eds.addRow("blub" ,"1","3","4","1");
		eds.addRow("blub" ,"1","3","4","1");

		
		return eds;
		
	}
	
	@Test
	public void testGetDataProjection_AllFieldsPresent_CorrectDataIsReturned(){
		 
		 
		DataPlot plot = mock(DataPlot.class);
	
		
		IPlotColumn cX = mock(IPlotColumn.class);
		IPlotColumn cY1 = mock(IPlotColumn.class);
		IPlotColumn cY2 = mock(IPlotColumn.class);
		List<IPlotColumn> yColumns = Arrays.asList(cY1,cY2);
		IPlotColumn cColor = mock(IPlotColumn.class);

		when(cX.getName()).thenReturn("X");
		when(cY1.getName()).thenReturn("Y1");
		when(cY2.getName()).thenReturn("Y2");
		

		// The numbers 6 and 9 match the first and last row indices of "a sequence" in the fixture.
		SequenceDescription seqD = new SequenceDescription("a sequence", 6, 9);
		when(cColor.getName()).thenReturn("Color");

		
		Mockito.when(plot.getcSequence()).thenReturn(seqD);
		Mockito.when(plot.getcX()).thenReturn(cX);
		Mockito.when(plot.getcYCols()).thenReturn(yColumns);
		Mockito.when(plot.getcColor()).thenReturn(cColor);

		try {
			DataSet ds = AnalysisPanel.getDataProjection(getPlotDataSet(), plot);
			final long seqIndex = SequenceDescription.getSequenceIDIndex(ds);
			// X, Y1, Y2 and Color are expected at result column indices 2 to 5.
			long xi = 2;
			long y1i = 3;
			long y2i = 4;
			long coloi = 5;
			// Row i of the result must match fixture row 6+i, so row 0 reads "X0" and row 3 reads
			// "X3".
			for(long i = 0 ; i < ds.getNumberOfRows(); i ++ ){
				Assert.assertEquals( (""+cX.getName()+i +" != "+ds.getDataItem(i, xi) ), cX.getName()+i, ds.getDataItem(i, xi));
				Assert.assertEquals(cY1.getName()+i, ds.getDataItem(i, y1i));
				Assert.assertEquals(cY2.getName()+i, ds.getDataItem(i, y2i));
				Assert.assertEquals(cColor.getName()+i, ds.getDataItem(i, coloi));
			}
			
		} catch (ExceptionGarveren e) {
			// Any ExceptionGarveren fails the test.
			Assert.assertTrue(false);
			
		}
		
		
	}
	
	
	

	@Test
	public void testGetDataProjection_NoSequence_AllRowsReturedNoSequenceCol(){
		 
		DataPlot plot = mock(DataPlot.class);
	
		
		IPlotColumn cX = mock(IPlotColumn.class);
		IPlotColumn cY1 = mock(IPlotColumn.class);
		IPlotColumn cY2 = mock(IPlotColumn.class);
		List<IPlotColumn> yColumns = Arrays.asList(cY1,cY2);
		IPlotColumn cColor = mock(IPlotColumn.class);

		when(cX.getName()).thenReturn("X");
		when(cY1.getName()).thenReturn("Y1");
		when(cY2.getName()).thenReturn("Y2");
		

		SequenceDescription seqD = null;
		when(cColor.getName()).thenReturn("Color");
		

		
		Mockito.when(plot.getcSequence()).thenReturn(seqD);
		Mockito.when(plot.getcX()).thenReturn(cX);
		Mockito.when(plot.getcYCols()).thenReturn(yColumns);
		Mockito.when(plot.getcColor()).thenReturn(cColor);

		try {
			final DataSet origin = getPlotDataSet();
			
			DataSet result = AnalysisPanel.getDataProjection(origin, plot);
			
			// With no sequence set, no rows are filtered and all 16 rows pass through.
			Assert.assertEquals(origin.getNumberOfRows(), result.getNumberOfRows());
			// Expected column counts in these tests follow 1 + selected columns: 1+4=5 here, 1+3=4
			// without color, and 1 when nothing is selected.
			Assert.assertEquals(5, result.getNumberOfColumns());
			
		} catch (ExceptionGarveren e) {
			Assert.assertTrue(false);
			
		}
		
		
		
	}
	@Test
	public void testGetDataProjection_NoSequenceNoColor_AllRowsReturedNoSequenceColNoColorCol(){
		 
		DataPlot plot = mock(DataPlot.class);
	
		
		IPlotColumn cX = mock(IPlotColumn.class);
		IPlotColumn cY1 = mock(IPlotColumn.class);
		IPlotColumn cY2 = mock(IPlotColumn.class);
		List<IPlotColumn> yColumns = Arrays.asList(cY1,cY2);
		IPlotColumn cColor = null;

		when(cX.getName()).thenReturn("X");
		when(cY1.getName()).thenReturn("Y1");
		when(cY2.getName()).thenReturn("Y2");		
	
		Mockito.when(plot.getcSequence()).thenReturn(null);
		Mockito.when(plot.getcX()).thenReturn(cX);
		Mockito.when(plot.getcYCols()).thenReturn(yColumns);
		Mockito.when(plot.getcColor()).thenReturn(cColor);

		try {
			final DataSet origin = getPlotDataSet();
			
			DataSet result = AnalysisPanel.getDataProjection(origin, plot);
			
			Assert.assertEquals(origin.getNumberOfRows(), result.getNumberOfRows());
			Assert.assertEquals(4, result.getNumberOfColumns());
			
		} catch (ExceptionGarveren e) {
			Assert.assertTrue(false);
			
		}
		
		
		
	}
	
	@Test
	public void testGetDataProjection_EmptyPlot_AllRowsReturedNoSequenceColNoColorCol(){
		 
		DataPlot plot = mock(DataPlot.class);
	
		
		// Empty plot: X is null and there are no Y columns. getcColor is not stubbed, so the mock
		// returns null.
		IPlotColumn cX = null;
		List<IPlotColumn> yColumns = new ArrayList<IPlotColumn>();
		IPlotColumn cColor = null;

	
		Mockito.when(plot.getcSequence()).thenReturn(null);
		Mockito.when(plot.getcX()).thenReturn(cX);
		Mockito.when(plot.getcYCols()).thenReturn(yColumns);
	

		try {
			final DataSet origin = getPlotDataSet();
			
			DataSet result = AnalysisPanel.getDataProjection(origin, plot);
			
			Assert.assertEquals(origin.getNumberOfRows(), result.getNumberOfRows());
			Assert.assertEquals(1, result.getNumberOfColumns());
			
		} catch (ExceptionGarveren e) {
			Assert.assertTrue(false);
			
		}
		
		
		
	}
	
	

	
	
	/**
	 * Generates a data set with seven items from sequence a,
	 * nine items from sequence b
	 * and then nine items of sequence c. 
	 * 
	 */
	static DataSet generateDataSetForTimeAUCTest(){

		// Starts as null, so if construction throws, the exception is printed and null is
		// returned; callers assert non-null.
		ExtendedDataSet eds = null;
		try {
			eds = new ExtendedDataSet();

			// Column 0 holds the sequence ids. The tests pass 1 as the actual-class column and 2
			// as the belief column.
			eds.addColumns("[sid]fdsa","Target","P(C=Target)", "noise");

			
			eds.addRow("a","","0.4","fdsa");
			eds.addRow("a","","0.44","fdsa");
			eds.addRow("a","","0.45","fdsa");
			eds.addRow("a","","0.46","fdsa");
			eds.addRow("a","","0.47","fdsa");
			eds.addRow("a","","0.48","fdsa");
			// Only the last row of each sequence has class T, so each sequence has exactly one
			// positive.
			eds.addRow("a","T","0.49","fdsa");

			eds.addRow("b","","0.6","fdsa");
			eds.addRow("b","","0.6","fdsa");
			eds.addRow("b","","0.64","fdsa");
			eds.addRow("b","","0.65","fdsa");
			eds.addRow("b","","0.66","fdsa");
			eds.addRow("b","","0.67","fdsa");
			eds.addRow("b","","0.68","fdsa");
			eds.addRow("b","","0.68","fdsa");
			eds.addRow("b","T","0.69","fdsa");

			eds.addRow("c","","0.7","fdsa");
			eds.addRow("c","","0.7","fdsa");
			eds.addRow("c","","0.74","fdsa");
			eds.addRow("c","","0.75","fdsa");
			// A non-numeric "D" and a null belief in sequence c feed unparseable values into the
			// chopping.
			eds.addRow("c","","D","fdsa");
			eds.addRow("c","",null,"fdsa");
			eds.addRow("c","","0.78","fdsa");
			eds.addRow("c","","0.78","fdsa");
			eds.addRow("c","T","0.79","fdsa");

		} catch (ExceptionGarveren e) {
			e.printStackTrace();
		}




		return eds;
	}

      /**
   * Generates a data set with one item from each of
   * the sequences a to y.
   * 
   */
  static DataSet generateSingletonSequenceDataSetForTimeAUCTest(){

    // Same start-as-null pattern as the generator above.
    ExtendedDataSet eds = null;
    try {
      eds = new ExtendedDataSet();

      eds.addColumns("[sid]fdsa","Target","P(C=Target)", "noise");

      
      // Twenty-five one-row sequences a..y with strictly rising beliefs. T marks g, p and y, which
      // closes blocks of 7, 9 and 9 rows, matching the sequence lengths of the other generator.
      eds.addRow("a","","0.4","fdsa");
      eds.addRow("b","","0.4001","fdsa");
      eds.addRow("c","","0.4002","fdsa");
      eds.addRow("d","","0.4003","fdsa");
      eds.addRow("e","","0.4004","fdsa");
      eds.addRow("f","","0.4005","fdsa");
      eds.addRow("g","T","0.4006","fdsa");

      eds.addRow("h","","0.6007","fdsa");
      eds.addRow("i","","0.6008","fdsa");
      eds.addRow("j","","0.6009","fdsa");
      eds.addRow("k","","0.6010","fdsa");
      eds.addRow("l","","0.6011","fdsa");
      eds.addRow("m","","0.6012","fdsa");
      eds.addRow("n","","0.6013","fdsa");
      eds.addRow("o","","0.6014","fdsa");
      eds.addRow("p","T","0.6015","fdsa");

      eds.addRow("q","","0.7016","fdsa");
      eds.addRow("r","","0.7017","fdsa");
      eds.addRow("s","","0.7018","fdsa");
      eds.addRow("t","","0.7019","fdsa");
      eds.addRow("u","","0.7020","fdsa");
      eds.addRow("v","","0.7021","fdsa");
      eds.addRow("w","","0.7022","fdsa");
      eds.addRow("x","","0.7023","fdsa");
      eds.addRow("y","T","0.7024","fdsa");


    } catch (ExceptionGarveren e) {
      e.printStackTrace();
    }




    return eds;
  }


  @Test
  public void testSingletonSequencesChopDataForTimeAUCTestAVG(){

    DataSet dsForT = generateSingletonSequenceDataSetForTimeAUCTest();

    Assert.assertTrue(dsForT != null);

    // An ExceptionGarveren here is printed and not rethrown, so the test still passes.
    try {
      List<SequenceDescription> descriptions = SequenceDescription.getSequenceDescription(dsForT);
      // The 25 distinct ids a..y give 25 descriptions.
      Assert.assertEquals(descriptions.size(), 25);
      List<DataSet> datas = TimeAUCPlotPanel.reverseChopAVG(dsForT, descriptions, 1, 2 , 1, 1);
      datas.size();
      // With one-row sequences, chopping must return a single data set that holds all 25 rows.
      Assert.assertEquals(datas.size(), 1);
      Assert.assertEquals(datas.get(0).getNumberOfRows(), 25);
    } catch (ExceptionGarveren e) {
      e.printStackTrace();;
    }

  }

	
	@Test
	public void testChopDataForTimeAUCTestAVG(){

		DataSet dsForT = generateDataSetForTimeAUCTest();

		Assert.assertTrue(dsForT != null);

		try {
			// Each chopped data set goes to a classifier model with column 1 as the actual class,
			// "T" as the target and column 2 as the belief.
			List<DataSet> datas = TimeAUCPlotPanel.reverseChopAVG( dsForT, SequenceDescription.getSequenceDescription(dsForT), 1, 2 , 1, 1);


			
			for (DataSet data : datas) {
				
				try {
					BinaryClassifierPerformanceModel m = new BinaryClassifierPerformanceModel(data);
					
					m.setActualClassColumn(1);
					m.setTargetClass(new DataUtil.ClassVariant("T"));
					m.setTargetBeliefColumn(2);
					
					// The AUC value is not checked; the test passes as long as no unchecked
					// exception escapes.
					m.getAUC();

				} catch (BinaryClassifierPerformanceModel.BinaryClassificationUserError e) {
					
					e.printStackTrace();
				}
				
			} 
			

		} catch (ExceptionGarveren e) {
			e.printStackTrace();
		}

	}

	
	@Test
	public void testReorganizeDataForPlot(){
		DataSet dsForT = generateDataSetForTimeAUCTest();

		Assert.assertTrue(dsForT != null);

		try {
			// The same chop with different trailing arguments. The output of getTimeAUCPlotData is
			// discarded, so only an unchecked exception can fail this test.
			List<DataSet> datas = TimeAUCPlotPanel.reverseChopAVG( dsForT, SequenceDescription.getSequenceDescription(dsForT), 1, 2 , 3, 4);

			TimeAUCPlotPanel.getTimeAUCPlotData(datas, "T", 5);


		} catch (ExceptionGarveren e) {
			e.printStackTrace();
		}
	}

	/**
	 * Interval texts that read the same once normalised ("1-5" and "1.0-5") count as one distinct
	 * value, and a view of all four rows of the column keeps its distinct endpoints whole.
	 */
	@Test
	public void testIntervalColumn_NormalisedDuplicatesMerged_ViewOfAllRowsBuilt() throws ExceptionGarveren {
		ExtendedDataSet eds = new ExtendedDataSet();
		eds.addColumns("I");
		eds.addRow("1-5");
		eds.addRow("1.0-5");
		eds.addRow("5-9");
		eds.addRow("5-9");
		// Reads column 0 of the data set as a possible interval column.
		PrehashedColumn column = new PrehashedColumn(eds, 0);
		Assert.assertTrue(column.isInterval());
		Assert.assertEquals(2, column.distinctValues());
		PrehashedColumn view = new PrehashedColumn(column, 0, 3);
		// After merging, endpoints 1, 5 and 9 appear once each: "1-5" and "5-9" share the endpoint
		// 5.
		Assert.assertArrayEquals(new double[]{1d, 5d, 9d}, view.intervals, DELTA);
	}

}
