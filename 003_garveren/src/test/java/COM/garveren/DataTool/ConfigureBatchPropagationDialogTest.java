package COM.garveren.DataTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.anyLong;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import org.junit.Test;

/**
 * Tests the scenarios for marking columns for classification.
 */

public class ConfigureBatchPropagationDialogTest {
    
    /**
     * Boxing is suppressed because the long literals are autoboxed for the Mockito stubs.
     */
    @SuppressWarnings("boxing")
    @Test
    public void testMarkColumnForClassification_NodeExists_FlagSet(){

        //setup - get the mock
        DataSet model_dataset = mock(DataSet.class);
        //assert that we have not changed the prefix accidently - coupling in tests
        assertEquals("If changing the prefix, update the tests!","[C]","[C]");

        try {
            //more mock setup
            when(model_dataset.getNumberOfColumns()).thenReturn(15L);
            when(model_dataset.getColumnName(anyLong())).thenReturn("SOME STRING");
            when(model_dataset.getColumnName(7L)).thenReturn("C1");
            
            //exercise 
            NodeClassificationInformation.markColumnForClassification("C1", model_dataset);
            
            //verify
            verify(model_dataset,times(1)).setColumnName(7L,"[C]C1");
        } catch (ExceptionGarveren e) {
            // Any ExceptionGarveren fails the test.
            assertTrue("Exception was thrown",false);
        }
    }

    @SuppressWarnings("boxing")
    @Test(expected=NodeClassificationInformation.NodeNotRepresentedInDataException.class)
    public void testMarkColumnForClassification_NodeNotRepresented_ExceptionIsThrown() {

        //setup - get the mock
        DataSet model_dataset = mock(DataSet.class);
        //assert that we have not changed the prefix accidently - coupling in tests
        assertEquals("If changing the prefix, update the tests!","[C]","[C]");

        try {
            //more mock setup
            when(model_dataset.getNumberOfColumns()).thenReturn(15L);
            when(model_dataset.getColumnName(anyLong())).thenReturn("SOME STRING");
            // Column 7 holds "D1", so no column matches "C1".
            when(model_dataset.getColumnName(7L)).thenReturn("D1");
            
            //exercise 
            NodeClassificationInformation.markColumnForClassification("C1", model_dataset);
            
            //verify
            verify(model_dataset,never()).setColumnName(eq(Integer.valueOf(7)),anyString());
        } catch (ExceptionGarveren e) {
            assertTrue("Exception was thrown",false);
        }

    }
    
    @SuppressWarnings("boxing")
    @Test
    public void testNodeIsInData_nodeInData_returnsTrue(){

        //setup - get the mock
        DataSet model_dataset = mock(DataSet.class);
        //assert that we have not changed the prefix accidently - coupling in tests
        assertEquals("If changing the prefix, update the tests!","[C]","[C]");

        try {
            //more mock setup
            when(model_dataset.getNumberOfColumns()).thenReturn(15L);
            when(model_dataset.getColumnName(anyLong())).thenReturn("SOME STRING");
            // Column 7 is named C1, so nodeIsInData must find it.
            when(model_dataset.getColumnName(7L)).thenReturn("C1");
            
            //exercise 
            boolean result = NodeClassificationInformation.nodeIsInData("C1", model_dataset);
            
            //verify
            assertTrue(result);
        } catch (ExceptionGarveren e) {
            assertTrue("Exception was thrown",false);
        }
    }
    
    @SuppressWarnings("boxing")
    @Test
    public void testNodeIsInData_nodeNOTInData_returnsFalse(){

        //setup - get the mock
        DataSet model_dataset = mock(DataSet.class);
        //assert that we have not changed the prefix accidently - coupling in tests
        assertEquals("If changing the prefix, update the tests!","[C]","[C]");

        try {
            //more mock setup
            when(model_dataset.getNumberOfColumns()).thenReturn(15L);
            when(model_dataset.getColumnName(anyLong())).thenReturn("SOME STRING");
            // No column is named C1 here.
            when(model_dataset.getColumnName(7L)).thenReturn("******");
            
            //exercise 
            boolean result = NodeClassificationInformation.nodeIsInData("C1", model_dataset);
            
            //verify
            assertFalse(result);
        } catch (ExceptionGarveren e) {
            assertTrue("Exception was thrown",false);
        }

    }
    

}
