/*
 * Receives failures, each tied to a row, with or without a message.
 */
package COM.garveren.DataTool;

public interface IPropagationReportable {
   public abstract void appendFailure(Exception e,long row,String msg);
   public abstract void appendFailure(Exception e,long row);
}
