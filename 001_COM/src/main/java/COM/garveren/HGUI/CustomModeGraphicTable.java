package COM.garveren.HGUI;

/*
 * This Class Allows Displaying a custom Mode Table
 * 
 * It is similar to a ModeGraphicTable but it allows us to 
 * display a probability different than the posterior Probability 
 * contained in the parameter Node.
 */
public class CustomModeGraphicTable extends ModeGraphicTable {

	private float[][] myData=null; 
	
	public CustomModeGraphicTable(Node node,long curMode,GenericTable owner, float[][] my_Data)
    {
		//Construct The Parent Class
		super(node,curMode,owner);
		//Set our data Array
		myData=my_Data;
    }
	
	/**
	 * Rows are indexed by yOffset and columns by xOffset. Both are narrowed to int.
	 */
	public float getValue(long yOffset,long xOffset)
    {
		return myData[(int)yOffset][(int)xOffset];
    }

	@Override
	public boolean shouldPaint() {
		
		// Nothing is painted until data is set, and setData(null) switches painting off again.
		if(myData == null)
			return false;
		else
			return true;
	}
	
	/**
	 * This Method allows us to Set a Different table than the one
	 * Provided By the Constructor.
	 * 
	 * @param my_Data the data to display
	 */
	public void setData(float[][] my_Data)
	{
		myData= my_Data;
	}
}
