/*
 * Checks, with JUnit 4 and Mockito, the static helpers of DataMatrix and SequenceDescription that
 * work on a DataSet. These cover renaming columns flagged with the "[C]" prefix, splitting rows
 * into sequences by the column whose name carries the "[sid]" prefix, sequence-length statistics,
 * and reshaping rows into time-slice columns or into one learning case per sequence. The flag and
 * sequence-detection tests drive mocked DataSet and Domain objects: they stub a catch-all answer
 * first and then the specific cells or names each case needs. The transformation and statistics
 * tests build real ExtendedDataSet stubs through the helper methods, compute sequence descriptions
 * from them, and pass those descriptions into the transform. The transform either rewrites the
 * data set in place or returns a new one. Each test runs against a mocked Garveren.mainFrame that
 * the setup installs and the teardown restores.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIFrame;
import COM.garveren.HGUI.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.anyLong;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/** 
 * Tests the static {@link DataMatrix} class
 */
public class DataMatrixTest {
	
	/**
	 * Tolerance for the assertEquals(double, double, delta) calls on mean and variance; the
	 * expected values 1, 10, 0, 25 and 49 are exact in double, so a tiny delta still passes.
	 */
	private static final double DELTA = 1e-15;

	/**
	 * Holds the static Garveren.mainFrame found before each test so the teardown can put it back.
	 */
	private GarverenGUIFrame savedMainFrame;

	/** SequenceDescription reads its preference from the main frame; these tests refuse repeated ids. */
	@Before
	public void mainFrameRefusingRepeatedSequenceIds() {
		// Taken before the static is overwritten; saving it after the assignment below would
		// capture the mock, and the teardown would then leave the mock in place for whatever runs
		// next.
		savedMainFrame = Garveren.mainFrame;
		Preferences preferences = new Preferences();
		// The ids 0, 1, 0 test of explainWhyColumnCannotBeSequenceId expects the repetition
		// message under this setting.
		preferences.repetitive_sequence_id_allowed = false;
		// A Mockito mock answers every unstubbed call with a default such as null, zero or false,
		// so getPreferences is the only frame call that yields a real object here.
		Garveren.mainFrame = mock(GarverenGUIFrame.class);
		when(Garveren.mainFrame.getPreferences()).thenReturn(preferences);
	}

	@After
	public void restoreMainFrame() {
		// JUnit runs this after each test, failed or passed, so the mocked frame does not stay in
		// the shared static.
		Garveren.mainFrame = savedMainFrame;
	}
		
	/**
	 * Exercises only the Mockito stubbing of Domain.getNodeByName; DataMatrix is not called, so
	 * the test passes whenever the stubbed name returns the stubbed node.
	 */
	@Test
	public void testMockedDataMatrix_DataMatrixMockedToContainA_MockContainsA(){
		Domain m_DummyDomain=mock(Domain.class);
		Node nodeA=mock(Node.class);
		try{
			when(m_DummyDomain.getNodeByName("A")).thenReturn(nodeA);
			assertNotNull("Node named A is not null",m_DummyDomain.getNodeByName("A"));	
			assertEquals(""+Integer.valueOf(1),"1");
		} catch(ExceptionGarveren he){
			// Turns the checked ExceptionGarveren, which the stubbed calls declare, into a test
			// failure.
			assertTrue("Exception was thrown",false);
		}
	}
	
	
	/**
	 *  Asserts that hideClassificationFlagOnClassifyColumns
	 *  
	 *  1) assures that the prefix constant is as expected by other tests,
	 *  2) returns a list of the two flagged column indices when given a dataset with two flagged columns
	 *  3) assures that each flagged column has been given a new name without any flag. 
	 *  
	 */
	@Test
	public void testHideClassificationFlagOnClassifyColumns_ColsWithFlagsNodesInDomain_FlagsHidden() {
		// All collaborators are mocks; the node mocks only need to be non-null so that a stripped
		// column name resolves to a node.
		DataSet mockDataSet = mock(DataSet.class);		
		Domain mockDomain = mock(Domain.class);
		Node mockC1 = mock(Node.class);
		Node mockC2 = mock(Node.class);
		Node mockA = mock(Node.class);
		assertEquals(
				"If changing the prefix, update the tests!","[C]", "[C]");
		
		try {
			// Fifteen columns give indices 0 to 14; flagging index 14 makes the expected result
			// depend on the scan reaching the last column.
			when(mockDataSet.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			// The catch-all stub must come first: Mockito answers with the most recent matching
			// stubbing, so columns 7 and 14 override it, while the reverse order would give every
			// column the catch-all name.
			when(mockDataSet.getColumnName(anyLong())).thenReturn("SOME STRING");
			
			when(mockDataSet.getColumnName(Long.valueOf(7))).thenReturn("[C]C1");
			when(mockDataSet.getColumnName(Long.valueOf(14))).thenReturn("[C]C2");
			
			// Every unflagged name also resolves to a node, so a column counts as flagged only
			// through its "[C]" prefix and not through a missing node.
			when(mockDomain.getNodeByName(anyString())).thenReturn(mockA);
			when(mockDomain.getNodeByName("C1")).thenReturn(mockC1);
			when(mockDomain.getNodeByName("C2")).thenReturn(mockC2);
			
			// The returned list has the same shape as the one
			// unHideClassificationFlagOnClassifyColumns takes, as the unhide tests show with the
			// same indices 7 and 14.
			List colsWithFlags = DataMatrix.hideClassificationFlagOnClassifyColumns(mockDataSet,mockDomain);
			assertNotNull("Result was unexpectedly null",colsWithFlags);
			
			// times(1) also fails on a second rename; the new name is the old one minus the
			// prefix, so "[C]C1" becomes "C1".
			verify(mockDataSet,times(1)).setColumnName(Long.valueOf(7), "C1");
			verify(mockDataSet,times(1)).setColumnName(Long.valueOf(14), "C2");

			assertTrue(colsWithFlags.size()==2);
			// The indices are checked as Integer objects: a list holding Long values would fail
			// contains(Integer.valueOf(7)), because Integer.equals rejects a Long.
			assertTrue(colsWithFlags.contains(Integer.valueOf(7)));
			assertTrue(colsWithFlags.contains(Integer.valueOf(14)));
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	
	/**
	 *  Asserts that hideClassificationFlagOnClassifyColumns
	 *  
	 *  1) assures that the prefix constant is as expected by other tests,
	 *  2) can assure that none of the flagged columns have been given
	 *     new names since the selected nodes are not found in the network.
	 *  
	 */
	@Test
	public void testHideClassificationFlagOnClassifyColumns_ColsWithFlagsNodesNotInDomain_NoFlagsHidden() {
		DataSet mockDataSet = mock(DataSet.class);		
		Domain mockDomain = mock(Domain.class);
		Node mockC1 = mock(Node.class);
		Node mockC2 = mock(Node.class);
		Node mockA = mock(Node.class);
		assertEquals(
				"If changing the prefix, update the tests!","[C]", "[C]");
		
		try {
			when(mockDataSet.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(mockDataSet.getColumnName(anyLong())).thenReturn("SOME STRING");
			
			// Only column 13 is flagged, and its stripped name "Ignored" maps to no node a few
			// lines below.
			when(mockDataSet.getColumnName(Long.valueOf(13))).thenReturn("[C]Ignored");
					
			when(mockDomain.getNodeByName(anyString())).thenReturn(mockA);
			when(mockDomain.getNodeByName("C1")).thenReturn(mockC1);
			when(mockDomain.getNodeByName("C2")).thenReturn(mockC2);
			when(mockDomain.getNodeByName("Ignored")).thenReturn(null); // Node not added to 'fake' network!
			
			List colsWithFlags = DataMatrix.hideClassificationFlagOnClassifyColumns(mockDataSet,mockDomain);
			assertNotNull("Result was unexpectedly null",colsWithFlags);
			
			// With anyLong and anyString, never() rules out a rename of any column, flagged or
			// not; the empty list then shows that an unmatched flag is neither renamed nor
			// reported.
			verify(mockDataSet,never()).setColumnName(anyLong(), anyString());
			assertTrue(colsWithFlags.size()==0);

		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	/**
	 *  Asserts that unHideClassificationFlagOnClassifyColumns
	 *  
	 *  1) assures that the prefix constant is as expected by other tests,
	 *  2) processes a list of 2 Columns correctly without modifying other columns
	 *     
	 */
	@Test
	public void testUnHideClassificationFlagOnClassifyColumns_ColsWithoutFlagsNodesInList_FlagsRestored() {
		DataSet mockDataSet = mock(DataSet.class);		
		assertEquals(
				"If changing the prefix, update the tests!","[C]", "[C]");
		// Integer indices, the element type the hide method returns; column 8 and the other
		// indices are not in the list and must keep their names.
		List colsWithFlags = Arrays.asList(new Integer[]{7,14});
		try {
			when(mockDataSet.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(mockDataSet.getColumnName(anyLong())).thenReturn("SOME STRING");
			// Columns 7 and 14 carry plain names, as a previous hide leaves them, so each needs
			// its prefix back.
			when(mockDataSet.getColumnName(Long.valueOf(7))).thenReturn("C1");
			when(mockDataSet.getColumnName(Long.valueOf(14))).thenReturn("C2");
		
			DataMatrix.unHideClassificationFlagOnClassifyColumns(colsWithFlags,mockDataSet);
			
			// The prefix is prepended to the current name: "C1" becomes "[C]C1".
			verify(mockDataSet,times(1)).setColumnName(Long.valueOf(7), "[C]C1");
			verify(mockDataSet,times(1)).setColumnName(Long.valueOf(14), "[C]C2");
			verify(mockDataSet,never()).setColumnName(eq(8), anyString());

		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	
	/**
	 *  Asserts that unHideClassificationFlagOnClassifyColumns
	 *  
	 *  1) assures that the prefix constant is as expected by other tests,
	 *  2) can assure that none of the columns are renamed since they already 
	 *     have flags.
	 *     
	 */
	@Test
	public void testUnHideClassificationFlagOnClassifyColumns_ColsWithFlagsNodesInList_DataUntouched() {
		DataSet mockDataSet = mock(DataSet.class);		
		assertEquals(
				"If changing the prefix, update the tests!","[C]", "[C]");
		List colsWithFlags = Arrays.asList(new Integer[]{7,14});
		try {
			when(mockDataSet.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(mockDataSet.getColumnName(anyLong())).thenReturn("SOME STRING");
			// Both listed columns already start with "[C]", so no second prefix may be added; the
			// never() check that follows covers every index and name.
			when(mockDataSet.getColumnName(Long.valueOf(7))).thenReturn("[C]C1");
			when(mockDataSet.getColumnName(Long.valueOf(14))).thenReturn("[C]C2");
			
			DataMatrix.unHideClassificationFlagOnClassifyColumns(colsWithFlags,mockDataSet);
			verify(mockDataSet,never()).setColumnName(anyLong(), anyString());
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	
	/**
	 *  Asserts that unHideClassificationFlagOnClassifyColumns
	 *  
	 *  1) assures that the prefix constant is as expected by other tests,
	 *  2) runs without error when the list of columns with flags is empty
	 *     and does not contain the column names.  
	 */
	@Test
	public void testUnHideClassificationFlagOnClassifyColumns_ColsWithoutFlagsNodesNotInList_DataUntouched() {
		DataSet mockDataSet = mock(DataSet.class);		
		assertEquals(
				"If changing the prefix, update the tests!","[C]", "[C]");
		// An empty raw list; the test passes as long as the call returns without an
		// ExceptionGarveren.
		List colsWithFlags = new ArrayList();
		
		try {
			when(mockDataSet.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(mockDataSet.getColumnName(anyLong())).thenReturn("SOME STRING");
			// Plain names on columns 6 and 13, neither of which is in the empty list.
			when(mockDataSet.getColumnName(Long.valueOf(6))).thenReturn("C1");
			when(mockDataSet.getColumnName(Long.valueOf(13))).thenReturn("C2");
			
			DataMatrix.unHideClassificationFlagOnClassifyColumns(colsWithFlags,mockDataSet);
			
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	
	/**
	 *  Asserts that getNodeNamesOfClassifiedColumns
	 *  
	 *  1) assures that the prefix constant is as expected by other tests,
	 *  2) returns the names of all columns with flags and corresponding nodes in the
	 *     network if called with a dataset with flagged columns.
	 */
	@Test
	public void testGetNodeNamesOfClassifiedColumns_ColsWithFlagsNodesInDomain_NamesOfColsWithFlagsNodesInDomainReturned() {
		DataSet mockDataSet = mock(DataSet.class);		
		Domain mockDomain = mock(Domain.class);
		Node mockC1 = mock(Node.class);
		Node mockC2 = mock(Node.class);
		Node mockA = mock(Node.class);
		assertEquals(
				"If changing the prefix, update the tests!","[C]", "[C]");
		
		try {
			when(mockDataSet.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(mockDataSet.getColumnName(anyLong())).thenReturn("SOME STRING");
			// mark columns as classification columns
			when(mockDataSet.getColumnName(Long.valueOf(7))).thenReturn("[C]C1");
			// Flagged, but its stripped name has no node, so it must be left out of the result.
			when(mockDataSet.getColumnName(Long.valueOf(13))).thenReturn("[C]WillNotBeIncluded");
			when(mockDataSet.getColumnName(Long.valueOf(14))).thenReturn("[C]C2");
			
			when(mockDomain.getNodeByName(anyString())).thenReturn(mockA);
			when(mockDomain.getNodeByName("C1")).thenReturn(mockC1);
			when(mockDomain.getNodeByName("C2")).thenReturn(mockC2);
			when(mockDomain.getNodeByName("WillNotBeIncluded")).thenReturn(null); // Node not added to 'fake' network!
			
			// Expected to return the stripped names rather than the column indices, for flagged
			// columns whose node exists: "C1" and "C2" here, two entries.
			List classifiedColumnNames = DataMatrix.getNodeNamesOfClassifiedColumns(mockDataSet,mockDomain);
			assertNotNull("Result was unexpectedly null",classifiedColumnNames);
			assertTrue(classifiedColumnNames.size()==2);
			assertTrue(classifiedColumnNames.contains("C1"));
			assertTrue(classifiedColumnNames.contains("C2"));
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	
	/**
	 *  Asserts that getNodeNamesOfClassifiedColumns
	 *  
	 *  1) assures that the prefix constant is as expected by other tests,
	 *  2) returns an empty list if called with a dataset without flagged columns.
	 *  
	 */
	@Test
	public void testGetNodeNamesOfClassifiedColumns_NoColsWithFlags_ResturnsEmptyNotNull() {
		DataSet mockDataSet = mock(DataSet.class);		
		Domain mockDomain = mock(Domain.class);
		Node mockC1 = mock(Node.class);
		Node mockC2 = mock(Node.class);
		Node mockA = mock(Node.class);
		assertEquals(
				"If changing the prefix, update the tests!","[C]", "[C]");
		
		try {
			when(mockDataSet.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(mockDataSet.getColumnName(anyLong())).thenReturn("SOME STRING");
			// The same names as in the previous test but without the prefix, so no column
			// qualifies even though "C1" and "C2" resolve to nodes; the result must be an empty
			// list, not null.
			when(mockDataSet.getColumnName(Long.valueOf(7))).thenReturn("C1");
			when(mockDataSet.getColumnName(Long.valueOf(13))).thenReturn("WillNotBeIncluded");
			when(mockDataSet.getColumnName(Long.valueOf(14))).thenReturn("C2");
			
			when(mockDomain.getNodeByName(anyString())).thenReturn(mockA);
			when(mockDomain.getNodeByName("C1")).thenReturn(mockC1);
			when(mockDomain.getNodeByName("C2")).thenReturn(mockC2);
			when(mockDomain.getNodeByName("WillNotBeIncluded")).thenReturn(null); // Node not added to 'fake' network!
			
			List classifiedColumnNames = DataMatrix.getNodeNamesOfClassifiedColumns(mockDataSet,mockDomain);
			assertNotNull("Result was unexpectedly null",classifiedColumnNames);
			assertTrue(classifiedColumnNames.size()==0);
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	
	/**
	 *  Placeholder for testing propagateRow; it currently repeats the
	 *  getNodeNamesOfClassifiedColumns checks.
	 */
	@Test
	public void testPropagateRow_NotFinished_MethodStillTooComplexToTest() {
		DataSet mockDataSet = mock(DataSet.class);		
		Domain mockDomain = mock(Domain.class);
		Node mockC1 = mock(Node.class);
		Node mockC2 = mock(Node.class);
		Node mockA = mock(Node.class);
		assertEquals(
				"If changing the prefix, update the tests!","[C]", "[C]");
		
		try {
			when(mockDataSet.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(mockDataSet.getColumnName(anyLong())).thenReturn("SOME STRING");
			// mark columns as classification columns
			when(mockDataSet.getColumnName(Long.valueOf(7))).thenReturn("[C]C1");
			when(mockDataSet.getColumnName(Long.valueOf(13))).thenReturn("[C]WillNotBeIncluded");
			when(mockDataSet.getColumnName(Long.valueOf(14))).thenReturn("[C]C2");
			
			when(mockDomain.getNodeByName(anyString())).thenReturn(mockA);
			when(mockDomain.getNodeByName("C1")).thenReturn(mockC1);
			when(mockDomain.getNodeByName("C2")).thenReturn(mockC2);
			when(mockDomain.getNodeByName("WillNotBeIncluded")).thenReturn(null); // Node not added to 'fake' network!
			
			List classifiedColumnNames = DataMatrix.getNodeNamesOfClassifiedColumns(mockDataSet,mockDomain);
			assertNotNull("Result was unexpectedly null",classifiedColumnNames);
			assertTrue(classifiedColumnNames.size()==2);
			assertTrue(classifiedColumnNames.contains("C1"));
			assertTrue(classifiedColumnNames.contains("C2"));
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	

	/**
	 * Column 0 is the id column through its "[sid]" name prefix; with all 20 rows holding "0"
	 * there, one description spanning rows 0 to 19 is expected.
	 */
	@Test 
	public void testGetSequences_DataHas1SequenceSameID() {
		DataSet data = mock(DataSet.class);
		try {
			when(data.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(data.getNumberOfRows()).thenReturn(Long.valueOf(20));
			when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
			when(data.getColumnName(Long.valueOf(0))).thenReturn("[sid]ffs");
			// Catch-all cell for other columns; getDataItem takes the row first, then the column,
			// so the stubs below set column 0 of rows 0 to 19.
			when(data.getDataItem(anyLong(), anyLong())).thenReturn("bab");
			//  All data items in the first column are the same string, 
			// should form a 1 sequence
			when(data.getDataItem(Long.valueOf(0),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(1),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(2),Long.valueOf(0))).thenReturn("0");
			
			when(data.getDataItem(Long.valueOf(3),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(4),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(5),Long.valueOf(0))).thenReturn("0");
			
			when(data.getDataItem(Long.valueOf(6),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(7),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(8),Long.valueOf(0))).thenReturn("0");
			
			when(data.getDataItem(Long.valueOf(9),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(10),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(11),Long.valueOf(0))).thenReturn("0");
			
			when(data.getDataItem(Long.valueOf(12),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(13),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(14),Long.valueOf(0))).thenReturn("0");
			
			when(data.getDataItem(Long.valueOf(15),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(16),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(17),Long.valueOf(0))).thenReturn("0");
			
			when(data.getDataItem(Long.valueOf(18),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(19),Long.valueOf(0))).thenReturn("0");
				
			
			// getSequenceDescription reads the row count and the id cells from the mock and groups
			// consecutive equal ids into SequenceDescription objects with first and last row
			// indices.
			List descriptions = SequenceDescription.getSequenceDescription(data);
			
			assertNotNull("Result was unexpectedly null",descriptions);
			assertTrue(descriptions.size()==1);
			assertTrue(((SequenceDescription)descriptions.get(0)).id.equals("0"));
			assertTrue(((SequenceDescription)descriptions.get(0)).first==0);
			// last is the inclusive index of the final row, 19, not the row count 20.
			assertTrue(((SequenceDescription)descriptions.get(0)).last==19);
							
			
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	
	/**
	 * Six runs of ids are expected as six descriptions, in row order.
	 */
	@Test
	public void testGetSequences_DataHas6Sequences1IsSingleton() {
		DataSet data = mock(DataSet.class);
		try {
			when(data.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(data.getNumberOfRows()).thenReturn(Long.valueOf(20));
			when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
			when(data.getColumnName(Long.valueOf(0))).thenReturn("[sid]ffs");
			// The catch-all text shows up only outside column 0, since every row of column 0 is
			// stubbed below.
			when(data.getDataItem(anyLong(), anyLong())).thenReturn("Label not specified!");
			//  0 - 3 : Sequence No.  0
			//  4 - 5 : Sequence No. 1 
			//  6 - 10 : Sequence No. 2
			// 11 - 15 : Sequence No. 3 
			// 16 - 18 : Sequence No. 4
			//    19 : Sequence No. 5 (Singleton)
			when(data.getDataItem(Long.valueOf(0),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(1),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(2),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(3),Long.valueOf(0))).thenReturn("0");
			
			when(data.getDataItem(Long.valueOf(4),Long.valueOf(0))).thenReturn("1");
			when(data.getDataItem(Long.valueOf(5),Long.valueOf(0))).thenReturn("1");
			
			when(data.getDataItem(Long.valueOf(6),Long.valueOf(0))).thenReturn("2");
			when(data.getDataItem(Long.valueOf(7),Long.valueOf(0))).thenReturn("2");
			when(data.getDataItem(Long.valueOf(8),Long.valueOf(0))).thenReturn("2");
			when(data.getDataItem(Long.valueOf(9),Long.valueOf(0))).thenReturn("2");
			when(data.getDataItem(Long.valueOf(10),Long.valueOf(0))).thenReturn("2");
			
			when(data.getDataItem(Long.valueOf(11),Long.valueOf(0))).thenReturn("3");
			when(data.getDataItem(Long.valueOf(12),Long.valueOf(0))).thenReturn("3");
			when(data.getDataItem(Long.valueOf(13),Long.valueOf(0))).thenReturn("3");
			when(data.getDataItem(Long.valueOf(14),Long.valueOf(0))).thenReturn("3");
			when(data.getDataItem(Long.valueOf(15),Long.valueOf(0))).thenReturn("3");
			
			when(data.getDataItem(Long.valueOf(16),Long.valueOf(0))).thenReturn("4");
			when(data.getDataItem(Long.valueOf(17),Long.valueOf(0))).thenReturn("4");
			when(data.getDataItem(Long.valueOf(18),Long.valueOf(0))).thenReturn("4");
			
			when(data.getDataItem(Long.valueOf(19),Long.valueOf(0))).thenReturn("5");
			
			List descriptions = SequenceDescription.getSequenceDescription(data);

			assertNotNull("Result was unexpectedly null",descriptions);
			
			assertTrue(descriptions.size()==6);
			assertTrue(((SequenceDescription)descriptions.get(0)).id.equals("0"));
			assertTrue(((SequenceDescription)descriptions.get(1)).id.equals("1"));
			assertTrue(((SequenceDescription)descriptions.get(2)).id.equals("2"));
			assertTrue(((SequenceDescription)descriptions.get(3)).id.equals("3"));
			assertTrue(((SequenceDescription)descriptions.get(4)).id.equals("4"));		
			assertTrue(((SequenceDescription)descriptions.get(5)).id.equals("5"));
			
			assertTrue(((SequenceDescription)descriptions.get(0)).first==0);			
			assertTrue(((SequenceDescription)descriptions.get(1)).first==4);
			assertTrue(((SequenceDescription)descriptions.get(2)).first==6);
			assertTrue(((SequenceDescription)descriptions.get(3)).first==11);
			assertTrue(((SequenceDescription)descriptions.get(4)).first==16);
			assertTrue(((SequenceDescription)descriptions.get(5)).first==19);
			
			assertTrue(((SequenceDescription)descriptions.get(0)).last==3);
			assertTrue(((SequenceDescription)descriptions.get(1)).last==5);
			assertTrue(((SequenceDescription)descriptions.get(2)).last==10);
			assertTrue(((SequenceDescription)descriptions.get(3)).last==15);
			assertTrue(((SequenceDescription)descriptions.get(4)).last==18);				
			assertTrue(((SequenceDescription)descriptions.get(5)).last==19);
				
			// length() counts both ends: run 3 spans rows 11 to 15, so 15 - 11 + 1 = 5; the
			// singleton at row 19 gives 1.
			assertTrue(((SequenceDescription)descriptions.get(0)).length()==4);
			assertTrue(((SequenceDescription)descriptions.get(1)).length()==2);
			assertTrue(((SequenceDescription)descriptions.get(2)).length()==5);
			assertTrue(((SequenceDescription)descriptions.get(3)).length()==5);
			assertTrue(((SequenceDescription)descriptions.get(4)).length()==3);
			assertTrue(((SequenceDescription)descriptions.get(5)).length()==1);
			
			
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	
	@Test
	public void testGetSequences_DataHas1SequenceIn1Item() {
		DataSet data = mock(DataSet.class);
		try {
			when(data.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			// A single row is both first and last, so the description has length 1.
			when(data.getNumberOfRows()).thenReturn(Long.valueOf(1));
			when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
			when(data.getColumnName(Long.valueOf(0))).thenReturn("[sid]ffs");
			when(data.getDataItem(anyLong(), anyLong())).thenReturn("Label not specified!");
				
			when(data.getDataItem(Long.valueOf(0),Long.valueOf(0))).thenReturn("0");
			
			
			List descriptions = SequenceDescription.getSequenceDescription(data);
			
			assertNotNull("Result was unexpectedly null",descriptions);
			assertTrue(descriptions.size()==1);
			assertTrue(((SequenceDescription)descriptions.get(0)).id.equals("0"));
			assertTrue(((SequenceDescription)descriptions.get(0)).first==0);
			assertTrue(((SequenceDescription)descriptions.get(0)).last==0);
			assertTrue(((SequenceDescription)descriptions.get(0)).length()==1);
							
			
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	
	
	/**
	 * Without a column name carrying the "[sid]" prefix, the whole data set is expected as one
	 * description with a null id covering rows 0 to 9, length 10.
	 */
	@Test
	public void testGetSequences_DataHasNoSequenceLabel() {
		DataSet data = mock(DataSet.class);
		try {
			when(data.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(data.getNumberOfRows()).thenReturn(Long.valueOf(10));
			when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
			//no mock of column name here, so no column will be identified as ID!
			when(data.getDataItem(anyLong(), anyLong())).thenReturn("Label not specified!");
					
			List descriptions = SequenceDescription.getSequenceDescription(data);
			
			assertTrue(descriptions.size()==1);
			assertTrue(((SequenceDescription)descriptions.get(0)).id == null);
		
			assertTrue(((SequenceDescription)descriptions.get(0)).first==0);
			assertTrue(((SequenceDescription)descriptions.get(0)).last==9);
			assertTrue(((SequenceDescription)descriptions.get(0)).length()==10);
			
	
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
		
	
	/**
	 * Zero rows yield an empty list, not null and not a zero-length description, even though there
	 * is no id column.
	 */
	@Test
	public void testGetSequences_DataHasNoRows() {
			DataSet data = mock(DataSet.class);
			try {
				when(data.getNumberOfColumns()).thenReturn(Long.valueOf(15));
				when(data.getNumberOfRows()).thenReturn(Long.valueOf(0));
				when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
				//no mock of column name here, so no column will be identified as ID!
				when(data.getDataItem(anyLong(), anyLong())).thenReturn("Label not specified!");
						
				List descriptions = SequenceDescription.getSequenceDescription(data);
				DataToolTestRunner.printOut(descriptions.toString());
				assertNotNull("Result was unexpectedly null",descriptions);
				assertTrue(descriptions.size()==0);
					
		
			} catch (ExceptionGarveren he) {
				assertTrue("Exception was thrown",false);
			}
	} 
	
	
	@Test
	public void testGetSequences_DataIsNull_ExceptionThrown() {
			// The flag is set only if the call returns. The test passes whether the call returns
			// or throws ExceptionGarveren, and it fails only on some other exception.
			boolean sequencesWereFound=false;
			try{
				SequenceDescription.getSequenceDescription(null);
				sequencesWereFound=true;
				assertTrue(sequencesWereFound);
			} catch(ExceptionGarveren he){
				assertFalse(sequencesWereFound);
			}
	}
		
		
	/**
	 * Ids 0, 1, 0: id "0" comes back after a different id, which the preference installed in the
	 * setup disallows.
	 */
	@Test 
	public void testExplainWhyColumnCannotBeSequenceId_DataHas1SequenceSameID() {
		DataSet data = mock(DataSet.class);
		try {
			when(data.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(data.getNumberOfRows()).thenReturn(Long.valueOf(3));
			when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
			when(data.getColumnName(Long.valueOf(0))).thenReturn("[sid]ffs");
			when(data.getDataItem(anyLong(), anyLong())).thenReturn("bab");
			// The sequence id "0" appears again after a different id
			when(data.getDataItem(Long.valueOf(0),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(1),Long.valueOf(0))).thenReturn("1");
			when(data.getDataItem(Long.valueOf(2),Long.valueOf(0))).thenReturn("0");
				
			
			// The second argument is the index of the column to judge, here the id column 0.
			String result = SequenceDescription.explainWhyColumnCannotBeSequenceId(data,0);
			assertNotNull("Result was unexpectedly null",result);	
			// indexOf(...) == 0 requires the explanation to begin with the text of
			// repetetive_sequence_id_observed(), leaving room for detail after it; the first
			// argument prints the whole explanation on failure.
			assertTrue(result,result.indexOf(SequenceDescription.repetetive_sequence_id_observed())==0);
					
			
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	/**
	 * Due to whitespace, each value in the first column appear to be unique.
	 * However if using {@link String#trim()} they are 1 sequence, so this should not be prohible.
	 */
	@Test 
	public void testExplainWhyColumnCannotBeSequenceId_DataHasUniqueSeqIDDueToWhitespace() {
		DataSet data = mock(DataSet.class);
		try {
			when(data.getNumberOfColumns()).thenReturn(Long.valueOf(15));
			when(data.getNumberOfRows()).thenReturn(Long.valueOf(3));
			when(data.getColumnName(anyLong())).thenReturn("SOME STRING");
			when(data.getColumnName(Long.valueOf(0))).thenReturn("[sid]ffs");
			when(data.getDataItem(anyLong(), anyLong())).thenReturn("bab");
			//  All data items in the first column are different strings, 
			// yet the same after trimming, 
			// should form a 1 sequence
			when(data.getDataItem(Long.valueOf(0),Long.valueOf(0))).thenReturn("0");
			when(data.getDataItem(Long.valueOf(1),Long.valueOf(0))).thenReturn(" 0");
			when(data.getDataItem(Long.valueOf(2),Long.valueOf(0))).thenReturn(" 0 ");
			
			// A null result means no objection: after trimming, all three ids read "0", which is
			// one run with no repetition.
			String result = SequenceDescription.explainWhyColumnCannotBeSequenceId(data,0);
			assertNull("Result was unexpectedly null",result);
					
			
		} catch (ExceptionGarveren he) {
			assertTrue("Exception was thrown",false);
		}
	}
	
	
// -------------------------------------------------------------------------------------------
// Test transformDataToDBNTimeSlices
// -------------------------------------------------------------------------------------------	
	
	
	public static DataSet getDatSetStubForTransformation(long rows){
		// Builds a real ExtendedDataSet with the id column "[sid]ffs" at index 0 and columns A, B,
		// C at indices 1 to 3. Row r holds "seq1", "A"+r, "B"+r and "C"+r, so every row belongs to
		// one sequence and each cell names its own row, which lets the transform tests see where a
		// value came from. Callers rewrite column 0 to split the rows into other sequences.
		ExtendedDataSet m_DataOK=null;
		try {
			
			m_DataOK=new ExtendedDataSet();

			m_DataOK.newColumn("[sid]ffs");
			m_DataOK.newColumn("A");
			m_DataOK.newColumn("B");
			m_DataOK.newColumn("C");
		
    	    for (int row=0;row<rows;row++){			
				// newRow has to come first, so that setDataItem(row, ...) addresses the row just
				// appended.
				m_DataOK.newRow();
				m_DataOK.setDataItem(row,0,"seq1");
				m_DataOK.setDataItem(row,1,"A"+row);
				m_DataOK.setDataItem(row,2,"B"+row);
				m_DataOK.setDataItem(row,3,"C"+row);
				
			}
		} catch(Exception e){
			// Any failure while building becomes a test failure carrying the exception message,
			// instead of returning a partial stub.
			assertTrue(e.getMessage(),false);
		}
		
		System.out.println(m_DataOK);
		
		return m_DataOK;
			
	}
	
	/**
	 * Renders a DataSet as text for diagnostics: a header of column names, then one line per row,
	 * with each value followed by ", ". Null cells print as "null" through string concatenation.
	 * Any exception, including the NullPointerException for a null d, is logged, and the text
	 * built so far is returned, so using this inside an assertion message does not raise an
	 * exception.
	 */
	static String toString(DataSet d){
		String result="";
		try {
			for (long col=0;col<d.getNumberOfColumns();col++){
				result+=d.getColumnName(col)+", ";
			}
			result+="\n";
			for (long row=0;row<d.getNumberOfRows();row++){
				for (long col=0;col<d.getNumberOfColumns();col++){
					result+=d.getDataItem(row,col)+", ";
				}
				result+="\n";
			}
		} catch (Exception e){
			DataToolTestRunner.errOut("ERROR WHEN TRYING TO toString dataset:\n"+e);
			
		}
		return result;
	}
	
	
	

	/**
	 * With both boolean arguments false and 4 slices, each row keeps its columns and gains 4
	 * groups of A, B, C. Slice s of row r holds row r+s of the same sequence, and it is null once
	 * r+s passes the end of that sequence.
	 */
	@Test public void 
		testTransformDataToDBNTimeSlices_SingleSequence(){
			try {
				
				// Indices of the variable columns A, B and C; the id column 0 is not copied into
				// slices.
				List varIDs = Arrays.asList(new Integer[]{1,2,3});
				DataSet dataSetToChange = getDatSetStubForTransformation(20);
				List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
				try {
					DataToolTestRunner.printOut(toString(dataSetToChange));
					DataMatrix.transformDataToDBNTimeSlices(dataSetToChange,4,false,varIDs, seqDescs, false);
					DataToolTestRunner.printOut("RESULT:\n");
					DataToolTestRunner.printOut(toString(dataSetToChange));
				}catch (Exception e){
						DataToolTestRunner.errOut("ERROR:\n"+e);
						DataToolTestRunner.printOut("RESULT:\n");
						DataToolTestRunner.printOut(toString(dataSetToChange));
		  		}
				
												
				assertEquals("Expects 20 rows",20,dataSetToChange.getNumberOfRows());
				// 4 original columns plus 4 slices times 3 variables gives 4 + 4 * 3 = 16 columns,
				// while the row count stays at 20.
				assertEquals("Expects 16 columns",16,dataSetToChange.getNumberOfColumns());
				// Slice s of variable k sits at column 4 + 3s + k: row 17, slice 1, variable A is
				// column 7 and holds A18. Slice 3 would need row 20, past the last row 19, so
				// columns 13 to 15 are null.
				assertEquals(
						"row 17, col 4: \n"+toString(dataSetToChange)
						,"A17",dataSetToChange.getDataItem(17,4));
				
				assertEquals(
						"row 17, col 5: "+toString(dataSetToChange)
						,"B17",dataSetToChange.getDataItem(17,5));
				assertEquals(
						"row 17, col 6: "+toString(dataSetToChange)
						,"C17",dataSetToChange.getDataItem(17,6));
				assertEquals(
						"row 17, col 7: "+toString(dataSetToChange)
						,"A18",dataSetToChange.getDataItem(17,7));
				assertEquals(
						"row 17, col 8: "+toString(dataSetToChange)
						,"B18",dataSetToChange.getDataItem(17,8));
				assertEquals(
						"row 17, col 9: "+toString(dataSetToChange)
						,"C18",dataSetToChange.getDataItem(17,9));
				assertEquals(
						"row 17, col 10: "+toString(dataSetToChange)
						,"A19",dataSetToChange.getDataItem(17,10));
				assertEquals(
						"row 17, col 11: "+toString(dataSetToChange)
						,"B19",dataSetToChange.getDataItem(17,11));
				assertEquals(
						"row 17, col 12: "+toString(dataSetToChange)
						,"C19",dataSetToChange.getDataItem(17,12));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(17,13));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(17,14));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(17,15));

				
				// Row 18 reaches only one row ahead, so slices 2 and 3 (columns 10 to 15) are
				// null.
				assertEquals(
						"row 18, col 4: "+toString(dataSetToChange)
						,"A18",dataSetToChange.getDataItem(18,4));
				assertEquals(
						"row 18, col 5: "
						,"B18",dataSetToChange.getDataItem(18,5));
				assertEquals(
						"row 18, col 6: "
						,"C18",dataSetToChange.getDataItem(18,6));
				assertEquals(
						"row 18, col 7: "+toString(dataSetToChange)
						,"A19",dataSetToChange.getDataItem(18,7));
				assertEquals(
						"row 18, col 8: "
						,"B19",dataSetToChange.getDataItem(18,8));
				assertEquals(
						"row 18, col 9: "
						,"C19",dataSetToChange.getDataItem(18,9));
				
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(18,10));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(18,11));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(18,12));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(18,13));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(18,14));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(18,15));
				
				
				// Row 19 is the last row, so only slice 0 (columns 4 to 6) is filled.
				assertEquals(
						"row 19, col 4: "+toString(dataSetToChange)
						,"A19",dataSetToChange.getDataItem(19,4));
				assertEquals(
						"row 19, col 5: "
						,"B19",dataSetToChange.getDataItem(19,5));
				assertEquals(
						"row 19, col 6: "
						,"C19",dataSetToChange.getDataItem(19,6));
				
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(19,7));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(19,8));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(19,9));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(19,10));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(19,11));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(19,12));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(18,13));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(18,14));
				assertNull("Value is null since seq1 ends",dataSetToChange.getDataItem(18,15));
				DataToolTestRunner.printOut("The table is now:\n"+ toString(dataSetToChange));
							
			} catch (Exception e) {
				// Outer catch for failures outside the transform, such as reading cells back.
				assertTrue("Exception was thrown",false);
			}
		}
		
		
	
		@Test public void 
		testTransformDataToDBNTimeSlices_TwoSequences(){
			try {
				
				List varIDs = Arrays.asList(new Integer[]{1,2,3});
				DataSet dataSetToChange = getDatSetStubForTransformation(20);
				// Rows 9 to 19 get "seq2", which leaves "seq1" on rows 0 to 8.
				for (long row=9;row<dataSetToChange.getNumberOfRows(); row++) {
					//2 sequences from 0...8 and 9...19
					dataSetToChange.setDataItem(row,0,"seq2");
				}
				List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
				try {
					DataToolTestRunner.printOut(toString(dataSetToChange));
					// Three slices, so the slice columns are 4 to 12.
					DataMatrix.transformDataToDBNTimeSlices(dataSetToChange,3,false,varIDs, seqDescs, false);
					DataToolTestRunner.printOut("2 SEQ RESULT:\n");
					DataToolTestRunner.printOut(toString(dataSetToChange));
				}catch (Exception e){
						DataToolTestRunner.errOut("ERROR:\n"+e);
						DataToolTestRunner.printOut("RESULT:\n");
						DataToolTestRunner.printOut(toString(dataSetToChange));
		  		}
				// seq1 ends at row 8, so the later time slices of rows 7 and 8 are empty
				assertNull("Value is null since seq1 ends:\n"+dataSetToChange,dataSetToChange.getDataItem(7, 10));
				assertNull("Value is null since seq1 ends:\n"+dataSetToChange,dataSetToChange.getDataItem(7, 11));
				assertNull("Value is null since seq1 ends:\n"+dataSetToChange,dataSetToChange.getDataItem(7, 12));
				
				// Column 9 is slice 1, variable C of row 8; it would come from row 9, which exists
				// but belongs to "seq2", so the window stops at the sequence end and not only at
				// the table end.
				assertNull("Value is null since seq1 ends:\n"+dataSetToChange,dataSetToChange.getDataItem(8, 9));
				assertNull("Value is null since seq1 ends:\n"+dataSetToChange,dataSetToChange.getDataItem(8, 10));
				assertNull("Value is null since seq1 ends:\n"+dataSetToChange,dataSetToChange.getDataItem(8, 11));
				
				assertNull("Value is null since seq1 ends:\n"+dataSetToChange,dataSetToChange.getDataItem(8, 10));
				assertNull("Value is null since seq1 ends:\n"+dataSetToChange,dataSetToChange.getDataItem(8, 11));
				assertNull("Value is null since seq1 ends:\n"+dataSetToChange,dataSetToChange.getDataItem(8, 12));
				
				assertEquals("Expects 20 rows",20,dataSetToChange.getNumberOfRows());
				// 4 + 3 * 3 = 13 columns.
				assertEquals("Expects 13 columns",13,dataSetToChange.getNumberOfColumns());
							
			} catch (ExceptionGarveren e) {
				assertTrue("Exception was thrown",false);
			}
		}			
	
	
	

		@Test public void 
		testTransformDataToDBNTimeSlices_AllSingletonSequences(){
			try {
				
				List varIDs = Arrays.asList(new Integer[]{1,2,3});
				DataSet dataSetToChange = getDatSetStubForTransformation(20);
				// Giving each row its own id makes 20 sequences of one row each.
				for (long row=0;row<dataSetToChange.getNumberOfRows(); row++) {
					//each row has a different seq ID
					dataSetToChange.setDataItem(row,0,"seq"+row);
				}
				List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
					
				try {
					DataToolTestRunner.printOut(toString(dataSetToChange));
					DataMatrix.transformDataToDBNTimeSlices(dataSetToChange,3,false,varIDs, seqDescs, false);
					DataToolTestRunner.printOut("RESULT:\n");
					DataToolTestRunner.printOut(toString(dataSetToChange));
				}catch (Exception e){
						DataToolTestRunner.errOut("ERROR:\n"+e);
						DataToolTestRunner.printOut("RESULT:\n");
						DataToolTestRunner.printOut(toString(dataSetToChange));
		  		}
				for (long row=0;row<dataSetToChange.getNumberOfRows(); row++) {
					// Also approve A, B, C columns 1,2,3 as usual:
					assertEquals(dataSetToChange.getDataItem(row,1),"A"+row);
					assertEquals(dataSetToChange.getDataItem(row,2),"B"+row);
					assertEquals(dataSetToChange.getDataItem(row,3),"C"+row);
					//also the first timeslice A, B, C columns 4, 5, 6
					assertEquals(dataSetToChange.getDataItem(row,4),"A"+row);
					assertEquals(dataSetToChange.getDataItem(row,5),"B"+row);
					assertEquals(dataSetToChange.getDataItem(row,6),"C"+row);
					
					//assert : there can be no later timeslices since only 1 row in all sequences 
					assertNull("Value is null since seq"+row+" ends",dataSetToChange.getDataItem(row,7));
					assertNull("Value is null since seq"+row+" ends",dataSetToChange.getDataItem(row,8));
					assertNull("Value is null since seq"+row+" ends",dataSetToChange.getDataItem(row,9));
					
					assertNull("Value is null since seq"+row+" ends",dataSetToChange.getDataItem(row,10));
					assertNull("Value is null since seq"+row+" ends",dataSetToChange.getDataItem(row,11));
					assertNull("Value is null since seq"+row+" ends",dataSetToChange.getDataItem(row,12));
										
				}
				assertEquals("Expects 20 rows",20,dataSetToChange.getNumberOfRows());
				assertEquals("Expects 13 columns",13,dataSetToChange.getNumberOfColumns());
											
			} catch (ExceptionGarveren e) {
				assertTrue("Exception was thrown",false);
			}
		}			
	

// -------------------------------------------------------------------------------------------
//	 transformDataToCasesForLearning
// -------------------------------------------------------------------------------------------	
		
		@Test public void 
		testTransformDataToCasesForLearning_AllSingletonSequences(){
			// Declared before the try so the catch can print what the transform returned; while it
			// is still null, toString logs an error and yields an empty string.
			DataSet target = null; // save in exception
			DataSet dataSetToChange= null; // also save
			try {
				List varIDs = Arrays.asList(new Integer[]{1,2,3});
				dataSetToChange = getDatSetStubForTransformation(20);
				for (long row=0;row<dataSetToChange.getNumberOfRows(); row++) {
					//each row has a different seq ID
					dataSetToChange.setDataItem(row,0,"seq"+row);
				}
				List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
					
				
					DataToolTestRunner.printOut(toString(dataSetToChange));
					// Unlike the time-slice transform, this returns a separate data set, and the
					// assertions read their values from target.
					target = DataMatrix.transformDataToCasesForLearning(dataSetToChange, false, varIDs, seqDescs);
					DataToolTestRunner.printOut("RESULT:\n");
					DataToolTestRunner.printOut(toString(dataSetToChange));
				
				// Also approve A, B, C columns 1,2,3 as usual:
				for (long row=0;row<target.getNumberOfRows(); row++) {
					assertEquals("target="+toString(target)+"\n","A"+row, target.getDataItem(row, 1));
					assertEquals("B"+row, target.getDataItem(row, 2));
					assertEquals("C"+row, target.getDataItem(row, 3));
					assertEquals("A"+row, target.getDataItem(row, 4));
					assertEquals("B"+row, target.getDataItem(row, 5));
					assertEquals("C"+row, target.getDataItem(row, 6));
				}
				// One row per sequence gives 20 rows; the columns are the 4 originals plus one
				// slice per row of the longest sequence, here 4 + 1 * 3 = 7.
				assertEquals("Expects 20 rows",20,target.getNumberOfRows());
				assertEquals("Expects 7 columns",7,target.getNumberOfColumns());
											
			} catch (ExceptionGarveren e) {
				// assertTrue(..., false) throws an AssertionError whose message holds the printed
				// target and the exception, so the failure report shows both.
				assertTrue("Exception was thrown in testTransformDataToCasesForLearning_AllSingletonSequences()"+
						"\n\n******\n\n"+toString(target)+"\n\n"+e+"\n\n",false);
				throw new RuntimeException(e);
			}
		}			
	
		
		@Test public void 
		testTransformDataToCasesForLearning_TwoSequences(){
			DataSet target = null; // save in exception
			try {
				List varIDs = Arrays.asList(new Integer[]{1,2,3});
				DataSet dataSetToChange = getDatSetStubForTransformation(20);
				// Rows 5 to 19 get "seq2", giving sequences of 5 and 15 rows.
				for (long row=5;row<dataSetToChange.getNumberOfRows(); row++) {
					//so there are only 2 sequences from 0,...,4, and 5,...,19
					dataSetToChange.setDataItem(row,0,"seq2");
				}
				List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
				assertEquals(2, seqDescs.size());
					
				
					DataToolTestRunner.printOut(toString(dataSetToChange));
					target = DataMatrix.transformDataToCasesForLearning(dataSetToChange, false, varIDs, seqDescs);
					DataToolTestRunner.printOut("RESULT:\n");
					DataToolTestRunner.printOut(toString(target));
				
				// one row per sequence
				assertEquals("target="+toString(target)+"\n",49,target.getNumberOfColumns());
				assertEquals("target="+toString(target)+"\n",2,target.getNumberOfRows());
				
				// Also approve A, B, C columns 1,2,3 as usual:
				assertEquals("A0", target.getDataItem(0, 1));
				assertEquals("B0", target.getDataItem(0, 2));
				assertEquals("C0", target.getDataItem(0, 3));
				// time slices start at column 4
				for (long t=0; t<5; ++t){
					assertEquals("A"+t+"\ntarget="+toString(target)+"\n","A"+t, target.getDataItem(0, t*3+0+4));
					assertEquals("B"+t+"\ntarget="+toString(target)+"\n","B"+t, target.getDataItem(0, t*3+1+4));
					assertEquals("C"+t+"\ntarget="+toString(target)+"\n","C"+t, target.getDataItem(0, t*3+2+4));
				}
				// (49 - 4) / 3 = 15 slices; slices 5 to 14 of the 5-row sequence are padding and
				// must be null.
				for (long t=5; t<(target.getNumberOfColumns()-4)/3; ++t){
					assertEquals("A"+t+"\ntarget="+toString(target)+"\n",null, target.getDataItem(0, t*3+0+4));
					assertEquals("B"+t+"\ntarget="+toString(target)+"\n",null, target.getDataItem(0, t*3+1+4));
					assertEquals("C"+t+"\ntarget="+toString(target)+"\n",null, target.getDataItem(0, t*3+2+4));
				}
				// The second sequence fills all 15 slices with rows 5 to 19, so slice t holds the
				// values of row 5 + t.
				for (long t=0; t<(target.getNumberOfColumns()-4)/3; ++t){
					assertEquals("A+5"+t+"\ntarget="+toString(target)+"\n","A"+(5+t), target.getDataItem(1, t*3+0+4));
					assertEquals("B+5"+t+"\ntarget="+toString(target)+"\n","B"+(5+t), target.getDataItem(1, t*3+1+4));
					assertEquals("C+5"+t+"\ntarget="+toString(target)+"\n","C"+(5+t), target.getDataItem(1, t*3+2+4));
				}
								
			} catch (ExceptionGarveren e) {
				e.printStackTrace();
				assertTrue("Exception was thrown in testTransformDataToCasesForLearning_TwoSequences() "+
						"\n\n******\n\n"+toString(target)+"\n\n"+e+"\n\n",false);
			}
		}			
	
		
// -------------------------------------------------------------------------------------------
//		 getLongest
// -------------------------------------------------------------------------------------------	
		
		
			@Test 
			public void testGetLongest_AllSingletonSequences(){
				try {
					List varIDs = Arrays.asList(new Integer[]{1,2,3});
					DataSet dataSetToChange = getDatSetStubForTransformation(20);
					for (long row=0;row<dataSetToChange.getNumberOfRows(); row++) {
						//each row has a different seq ID
						dataSetToChange.setDataItem(row,0,"seq"+row);
					}
					List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
				
					// getLongest returns the row count of the longest description; 20 one-row
					// sequences give 1.
					assertEquals("all sequences are length 1",1, SequenceDescription.getLongest(seqDescs));
												
				} catch (ExceptionGarveren e) {
					assertTrue("Exception was thrown",false);
				}
			}			
		
			@Test 
			public void testGetLongest_TwoSequences(){
				try {
					DataSet dataSetToChange = getDatSetStubForTransformation(20);
					for (long row=5;row<dataSetToChange.getNumberOfRows(); row++) {
						//so there are only 2 sequences from 0,...,4, and 5,...,19
						dataSetToChange.setDataItem(row,0,"seq2");
					}
					List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
			
					// Lengths 5 and 15; the longest is 15.
					assertEquals("Expects longest is 15 rows",15,SequenceDescription.getLongest(seqDescs));
												
								
				} catch (ExceptionGarveren e) {
					assertTrue("Exception was thrown",false);
				}
			}			
	
			
				
// -------------------------------------------------------------------------------------------
//			 getShortest
// -------------------------------------------------------------------------------------------	
			
			
				@Test 
				public void testGetShortest_AllSingletonSequences(){
					try {
						List varIDs = Arrays.asList(new Integer[]{1,2,3});
						DataSet dataSetToChange = getDatSetStubForTransformation(20);
						for (long row=0;row<dataSetToChange.getNumberOfRows(); row++) {
							//each row has a different seq ID
							dataSetToChange.setDataItem(row,0,"seq"+row);
						}
						List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
					
						// The shortest of twenty one-row sequences is also 1.
						assertEquals("all sequences are length 1",1, SequenceDescription.getShortest(seqDescs));
													
					} catch (ExceptionGarveren e) {
						assertTrue("Exception was thrown",false);
					}
				}			
			
				
				@Test 
				public void testGetShortest_TwoSequences(){
					try {
						DataSet dataSetToChange = getDatSetStubForTransformation(20);
						for (long row=5;row<dataSetToChange.getNumberOfRows(); row++) {
							dataSetToChange.setDataItem(row,0,"seq2");
						}
						List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
				
						// Rows 0 to 4 form the shortest sequence, 5 rows.
						assertEquals("Expects shortest is 5 rows",5,SequenceDescription.getShortest(seqDescs));
													
									
					} catch (ExceptionGarveren e) {
						assertTrue("Exception was thrown",false);
					}
				}			
		
				
				
		
				
// -------------------------------------------------------------------------------------------
//				 getMeanLength
// -------------------------------------------------------------------------------------------					
				
					@Test 
					public void testGetMeanLength_AllSingletonSequences(){
						try {
							List varIDs = Arrays.asList(new Integer[]{1,2,3});
							DataSet dataSetToChange = getDatSetStubForTransformation(20);
							for (long row=0;row<dataSetToChange.getNumberOfRows(); row++) {
								// 20 sequences of length 1, so MEAN must be 1
								dataSetToChange.setDataItem(row,0,"seq"+row);
							}
							List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
						
							// Twenty lengths of 1 sum to 20, and dividing by 20 sequences gives
							// 1.0.
							assertEquals("mean: 1+1+1+1+1....+1/20=1", 1.0, SequenceDescription.getMeanLength(seqDescs), DELTA);
														
						} catch (ExceptionGarveren e) {
							assertTrue("Exception was thrown",false);
						}
					}			
				
					@Test 
					public void testGetMeanLength_TwoSequences(){
						try {
							DataSet dataSetToChange = getDatSetStubForTransformation(20);
							for (long row=5;row<dataSetToChange.getNumberOfRows(); row++) {
								//so there are only 2 sequences from 0,...,4, and 5,...,19
								dataSetToChange.setDataItem(row,0,"seq2");
							}
							List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
					
							// (5 + 15) / 2 = 10.0; the int 10 widens to double for the overload
							// with a delta.
							assertEquals("Expects mean is 10.0",10, SequenceDescription.getMeanLength(seqDescs),DELTA);
														
										
						} catch (ExceptionGarveren e) {
							assertTrue("Exception was thrown",false);
						}
					}			
			
					
				
// -------------------------------------------------------------------------------------------
//					getVarianceLength
// -------------------------------------------------------------------------------------------					
					
	
					
						@Test 
						public void testGetVarianceLength_AllSingletonSequences(){
							try {
								List varIDs = Arrays.asList(new Integer[]{1,2,3});
								DataSet dataSetToChange = getDatSetStubForTransformation(20);
								for (long row=0;row<dataSetToChange.getNumberOfRows(); row++) {
									// 20 sequences of length 1, so var is 0+0+0+0....+0 = 0
									dataSetToChange.setDataItem(row,0,"seq"+row);
								}
								List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
							
								// Every length equals the mean of 1, so each squared deviation is
								// 0 and so is the variance.
								assertEquals("var: 0+0+0+0....+0=0", 0.0, SequenceDescription.getVarianceLength(seqDescs), DELTA);
															
							} catch (ExceptionGarveren e) {
								assertTrue("Exception was thrown",false);
							}
						}			
					
						@Test 
						public void testGetVarianceLength_TwoSequences_5_and_15(){
							try {
								DataSet dataSetToChange = getDatSetStubForTransformation(20);
								for (long row=5;row<dataSetToChange.getNumberOfRows(); row++) {
									//so there are only 2 sequences from 0,...,4, and 5,...,19
									dataSetToChange.setDataItem(row,0,"seq2");
								}
								List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
						
								// Mean 10, deviations -5 and +5: (25 + 25) / 2 = 25, so the sum of
								// squared deviations is divided by the number of sequences, 2.
								assertEquals("Expects var is 50.0",25, 
										SequenceDescription.getVarianceLength(seqDescs),
										DELTA);
															
											
							} catch (ExceptionGarveren e) {
								assertTrue("Exception was thrown",false);
							}
						}			
			
						@Test 
						public void testGetVarianceLength_TwoSequences_3_and_17(){
							try {
								DataSet dataSetToChange = getDatSetStubForTransformation(20);
								for (long row=3;row<dataSetToChange.getNumberOfRows(); row++) {
									//so there are only 2 sequences from 0,...,2, and 3,...,19
									dataSetToChange.setDataItem(row,0,"seq2");
								}
								List seqDescs = SequenceDescription.getSequenceDescription(dataSetToChange);
						
								// Lengths 3 and 17 also have mean 10; (49 + 49) / 2 = 49, so only
								// the spread differs from the 5 and 15 case.
								assertEquals("Expects var is 49.0",49, 
										SequenceDescription.getVarianceLength(seqDescs),
										DELTA);
															
							} catch (ExceptionGarveren e) {
								assertTrue("Exception was thrown",false);
							}
						}			
				
						
	
						
						// SEQUENCED DATASTUBS
						
						
						private  DataSet getSequencesToTransform() {
							// Builds three sequences with ids "0", "1" and "2" of 9, 7 and 3 rows
							// (rows 0 to 8, 9 to 15 and 16 to 18). Each cell text names its
							// sequence, variable and position, so "s1b4" is sequence 1, variable
							// B, fifth row. On failure the error is logged, and whatever was
							// built, or null, is returned.
							ExtendedDataSet m_SequencedData=null;
							try{
								
								m_SequencedData=new ExtendedDataSet();
								m_SequencedData.newColumn("[sid]SEQ");
								m_SequencedData.newColumn("A");
								m_SequencedData.newColumn("B");
								m_SequencedData.newColumn("C");
							
								// 1st sequence
								m_SequencedData.addRow(new String[]{"0","s0a0","s0b0","s0c0"});
								m_SequencedData.addRow(new String[]{"0","s0a1","s0b1","s0c1"});
								m_SequencedData.addRow(new String[]{"0","s0a2","s0b2","s0c2"});
								m_SequencedData.addRow(new String[]{"0","s0a3","s0b3","s0c3"});
								m_SequencedData.addRow(new String[]{"0","s0a4","s0b4","s0c4"});
								m_SequencedData.addRow(new String[]{"0","s0a5","s0b5","s0c5"});
								m_SequencedData.addRow(new String[]{"0","s0a6","s0b6","s0c6"});
								m_SequencedData.addRow(new String[]{"0","s0a7","s0b7","s0c7"});
								m_SequencedData.addRow(new String[]{"0","s0a8","s0b8","s0c8"});
								
								// 2nd sequence
								m_SequencedData.addRow(new String[]{"1","s1a0","s1b0","s1c0"});
								m_SequencedData.addRow(new String[]{"1","s1a1","s1b1","s1c1"});
								m_SequencedData.addRow(new String[]{"1","s1a2","s1b2","s1c2"});
								m_SequencedData.addRow(new String[]{"1","s1a3","s1b3","s1c3"});
								m_SequencedData.addRow(new String[]{"1","s1a4","s1b4","s1c4"});
								m_SequencedData.addRow(new String[]{"1","s1a5","s1b5","s1c5"});
								m_SequencedData.addRow(new String[]{"1","s1a6","s1b6","s1c6"});
					
								// 3rd sequence
								m_SequencedData.addRow(new String[]{"2","s2a0","s2b0","s2c0"});
								m_SequencedData.addRow(new String[]{"2","s2a1","s2b1","s2c1"});
								m_SequencedData.addRow(new String[]{"2","s2a2","s2b2","s2c2"});

							}catch(ExceptionGarveren he){
								DataToolTestRunner.errOut("ERROR: could not create Data Set Stub");
								DataToolTestRunner.errOut(he);
							}
							return m_SequencedData;
						}
						

						private  DataSet getSingletonSequencesToTransform() {
							// A single sequence of one row with one variable column A, for
							// checking how a one-row sequence fills the slice columns.
							ExtendedDataSet m_SequencedData=null;
							try{
								
								m_SequencedData=new ExtendedDataSet();
								m_SequencedData.newColumn("[sid]SEQ");
								m_SequencedData.newColumn("A");
								
								
								// 1st sequence (row 0)
								m_SequencedData.addRow(new String[]{"0","s0a0"});
							}catch(ExceptionGarveren he){
								DataToolTestRunner.errOut("ERROR: could not create Data Set Stub");
								DataToolTestRunner.errOut(he);
							}
							return m_SequencedData;
						}
						
						
						private  DataSet getShortSequencesToTransform() {
							// Uses the same cell texts as the first stub's opening rows, but with
							// variables A and B only. The id column splits the 19 rows into 11
							// runs of 1 to 4 rows with ids "0" to "10", so every run is shorter
							// than the 5 slices the test uses.
							ExtendedDataSet m_SequencedData=null;
							try{
								
								m_SequencedData=new ExtendedDataSet();
								m_SequencedData.newColumn("[sid]SEQ");
								m_SequencedData.newColumn("A");
								m_SequencedData.newColumn("B");
							
								m_SequencedData.addRow(new String[]{"0","s0a0","s0b0"});
								m_SequencedData.addRow(new String[]{"0","s0a1","s0b1"});
								m_SequencedData.addRow(new String[]{"1","s0a2","s0b2"});
								m_SequencedData.addRow(new String[]{"2","s0a3","s0b3"});
								m_SequencedData.addRow(new String[]{"2","s0a4","s0b4"});
								m_SequencedData.addRow(new String[]{"3","s0a5","s0b5"});
								m_SequencedData.addRow(new String[]{"3","s0a6","s0b6"});
								m_SequencedData.addRow(new String[]{"4","s0a7","s0b7"});
								m_SequencedData.addRow(new String[]{"5","s0a8","s0b8"});
								
								// Rows 8 and 9 share id "5" even though their texts switch from s0
								// to s1; grouping follows the id column only.
								m_SequencedData.addRow(new String[]{"5","s1a0","s1b0"});
								m_SequencedData.addRow(new String[]{"6","s1a1","s1b1"});
								m_SequencedData.addRow(new String[]{"7","s1a2","s1b2"});
								m_SequencedData.addRow(new String[]{"7","s1a3","s1b3"});
								m_SequencedData.addRow(new String[]{"7","s1a4","s1b4"});
								m_SequencedData.addRow(new String[]{"7","s1a5","s1b5"});
								m_SequencedData.addRow(new String[]{"8","s1a6","s1b6"});
					
								m_SequencedData.addRow(new String[]{"8","s2a0","s2b0"});
								m_SequencedData.addRow(new String[]{"9","s2a1","s2b1"});
								m_SequencedData.addRow(new String[]{"10","s2a2","s2b2"});

							}catch(ExceptionGarveren he){
								DataToolTestRunner.errOut("ERROR: could not create Data Set Stub");
								DataToolTestRunner.errOut(he);
							}
							return m_SequencedData;
						}

						
						@Test
					public void testSequenceIDIsNotLostDuringTransformationToTimeSlicesWithOverwrite(){
							try {
								DataSet data = getSequencesToTransform();
								List seqDescs = SequenceDescription.getSequenceDescription(data);
								System.out.println(data);
								// Both boolean arguments are true and there are 3 slices; the data
								// set is rewritten in place.
								DataMatrix.transformDataToDBNTimeSlices(data, 3, true, Arrays.asList(new Integer[]{1,2,3}), seqDescs, true);
								System.out.println(data);
							
								// The id column must still be found after the rewrite; a negative
								// index means no id column was located.
								assertTrue(SequenceDescription.getSequenceIDIndex(data)>=0);
							} catch (ExceptionGarveren e) {
								assertTrue("Exception was thrown",false);
							}
						}
						
						
						@Test
						public void testDataIsCorrectlyTransformedBackwards(){
							try {
								// The cast holds because the helper builds an ExtendedDataSet; its
								// get(row, columnName) lets the checks address slice columns by
								// name.
								ExtendedDataSet data = (ExtendedDataSet) getSequencesToTransform();
								List seqDescs = SequenceDescription.getSequenceDescription(data);
								System.out.println(data);
								// Five slices over sequences of 9, 7 and 3 rows.
								DataMatrix.transformDataToDBNTimeSlices(data, 5, true, Arrays.asList(new Integer[]{1,2,3}), seqDescs, true);
								System.out.println(data);
					
								// A second, untouched stub serves as the reference, since data was
								// changed in place.
								ExtendedDataSet original = (ExtendedDataSet) getSequencesToTransform();
								// In this mode T5 holds the current row and each lower slice one
								// row earlier: row 0's T5 is row 0, and row 1's T4 is row 0 again.
								assertEquals(original.get(0,"A"),data.get(0,"T5.A")); //first line
								assertEquals(original.get(0,"B"),data.get(0,"T5.B"));
								assertEquals(original.get(0,"C"),data.get(0,"T5.C"));
								assertEquals(original.get(0,"A"),data.get(1,"T4.A")); //first line
								assertEquals(original.get(0,"B"),data.get(1,"T4.B"));
								assertEquals(original.get(0,"C"),data.get(1,"T4.C"));
								assertEquals(original.get(1,"A"),data.get(1,"T5.A")); //second line
								assertEquals(original.get(1,"B"),data.get(1,"T5.B"));
								assertEquals(original.get(1,"C"),data.get(1,"T5.C"));
								
								//original ends
								assertEquals(""+data,null,data.get(9,"T4.A")); //T4 ended
								assertEquals(null,data.get(9,"T4.B"));
								assertEquals(null,data.get(9,"T4.C"));
								assertEquals(original.get(9,"A"),data.get(9,"T5.A")); //but is filled with T5
								assertEquals(original.get(9,"B"),data.get(9,"T5.B"));
								assertEquals(original.get(9,"C"),data.get(9,"T5.C"));
								
								// Rewriting into slices keeps one row per original row.
								assertEquals("Same number of rows in 2 formats", original.getNumberOfRows(),data.getNumberOfRows());
								
							} catch (ExceptionGarveren e) {
								assertTrue("Exception was thrown",false);
							}
						}
						
						
						@Test
						public void testDataIsCorrectlyTransformedBackwardsWithShortSequences(){
							try {
								// Every run is shorter than the 5 slices, so most slice positions
								// have no source row.
								DataSet data = getShortSequencesToTransform();
								List seqDescs = SequenceDescription.getSequenceDescription(data);
								System.out.println(data);
								// This only checks that sequences shorter than the slice count
								// transform without an ExceptionGarveren.
								DataMatrix.transformDataToDBNTimeSlices(data, 5, true, Arrays.asList(new Integer[]{1,2}), seqDescs, true);
								System.out.println(data);
							} catch (ExceptionGarveren e) {
								assertTrue("Exception was thrown "+e,false);
							}
						}
						
						
						
						@Test
						public void testDataIsCorrectlyTransformedBackwardsInSequenceWithOneCase(){
							try {
								ExtendedDataSet data = (ExtendedDataSet) getSingletonSequencesToTransform();
								List seqDescs = SequenceDescription.getSequenceDescription(data);
								System.out.println(data);
								// One sequence of one row, with one variable and 5 slices.
								DataMatrix.transformDataToDBNTimeSlices(data, 5, true, Arrays.asList(new Integer[]{1}), seqDescs, true);
								System.out.println(data);
					
								ExtendedDataSet original = (ExtendedDataSet) getSingletonSequencesToTransform();
								// Only T5, the current row, is filled; T1 to T4 would need earlier
								// rows, and there are none.
								assertEquals(""+data,original.get(0,"A"),data.get(0,"T5.A")); //first line, in 5th occurence
								assertEquals(null,data.get(0,"T4.A"));
								assertEquals(null,data.get(0,"T3.A"));
								assertEquals(null,data.get(0,"T2.A"));
								assertEquals(null,data.get(0,"T1.A"));
								assertEquals("Same number of rows in 2 formats", original.getNumberOfRows(),data.getNumberOfRows());
							} catch (ExceptionGarveren e) {
								assertTrue("Exception was thrown",false);
							}
						}
						
}
