package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.GarverenGUIConstants;
import COM.garveren.HGUI.GarverenGUIError;
import COM.garveren.HGUI.GarverenGUIFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Panel for the "Read records from Database" dialog. It is a two-column grid: row 0 holds the
 * connection string, row 1 the SQL query, and row 2 the overwrite box and the run button, with
 * labels in column 0.
 */
public class DatabaseModulePanel extends JPanel {
  private String CONN_STR = DatabaseModule.DEFAULT_CONN_STR;

  static {
    // Registers the Derby client JDBC driver once when the class loads. A missing driver only
    // shows a dialog, so the class still loads and the failure shows up again when a query runs.
    try {
      Class.forName("org.apache.derby.jdbc.ClientDriver");
    } catch (ClassNotFoundException e) {
      JOptionPane
          .showMessageDialog(
              GarverenGUIFrame.getInstance(),
              new JLabel(
                  "Unable to load Derby DB driver!\nPlease contact support@toolvendor.example"),
              "Library Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  private static final long serialVersionUID = 1L;

  public DatabaseModule getDatabaseModule() {
    return databaseModule;
  }

  /**
   * Copies the new module's query and connection string into the fields, so later edits go to the
   * new module.
   */
  public void setDatabaseModule(DatabaseModule databaseModule) {
    this.databaseModule = databaseModule;
    sqlQueryField.setText(databaseModule.getQuery());
    dbConField.setText(databaseModule.getConnectionString());
  }

  private JTextField dbConField;

  private JTextArea sqlQueryField;

  private boolean overwriteCurrent = true;

  private DatabaseModule databaseModule = new DatabaseModule();

  /**
   * Construct a panel that contains the "Read records from Database" dialog
   * 
   * @param theMatrix
   *          the matrix onto which the records are read
   */
  public DatabaseModulePanel(final DataMatrix theMatrix) {
    super(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    int gridRow = 0;
    // add the database connection string field
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0;
    constraints.gridx = 0;
    constraints.gridy = gridRow;
    this.add(new JLabel(GarverenGUIConstants.get("AW_Data_database_connection")
        + ":"), constraints);

    constraints.gridx = 1;
    dbConField = new JTextField(CONN_STR);
    // Copies the field into the module on every caret move, so the module always holds the text
    // currently shown.
    dbConField.addCaretListener(new CaretListener() {

      @Override
      public void caretUpdate(CaretEvent event) {
        databaseModule.setConnectionString(dbConField.getText());
      }
    });
    this.add(dbConField, constraints);

    constraints.gridx = 0;
    gridRow++;
    constraints.gridy = gridRow;

    // Add the SQL text box panel
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0;
    constraints.gridx = 0;
    constraints.gridy = gridRow;
    this.add(new JLabel(GarverenGUIConstants.get("SQL_QUERY") + ":"), constraints);

    constraints.gridx = 1;
    sqlQueryField = new JTextArea(10, 10);
    sqlQueryField.setText(databaseModule.getQuery());
    sqlQueryField.addCaretListener(new CaretListener() {

      @Override
      public void caretUpdate(CaretEvent event) {
        databaseModule.setQuery(sqlQueryField.getText());
      }
    });
    this.add(new JScrollPane(sqlQueryField), constraints);
    constraints.gridx = 0;

    gridRow++;
    constraints.gridy = gridRow;

    // add the overwrite data check box
    final JCheckBox keepCasesField = new JCheckBox(
        GarverenGUIConstants.get("OVERWRITE_EXISTING_DATA"));
    // Starts checked because overwriteCurrent defaults to true; the listener keeps the flag in
    // step with the box.
    keepCasesField.setSelected(overwriteCurrent);
    keepCasesField.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent event) {
        overwriteCurrent = keepCasesField.isSelected();
      }
    });
    this.add(keepCasesField, constraints);

    // add the "run" button

    constraints.gridx = 1;
    constraints.gridy = gridRow;
    final JButton button = new JButton(GarverenGUIConstants.get("RUN_SQL"));
    this.add(button, constraints);
    button.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent event) {
        try {
          try {
            // Loading is retried on each run. If it fails, the error is reported and the query is
            // still attempted.
            Class.forName("org.apache.derby.jdbc.ClientDriver");
          } catch (ClassNotFoundException e) {
            JOptionPane.showMessageDialog(GarverenGUIFrame.getInstance(),
                new JLabel(GarverenGUIConstants.get("UNABLE_TO_LOAD_DRIVER")
                    + "\n"
                    + GarverenGUIConstants.get("PLEASE_CONTACT_SUPPORT")),
                GarverenGUIConstants.get("LIBRARY_ERROR"),
                JOptionPane.ERROR_MESSAGE);
          }
          // The query uses the field text as it stands when the button is pressed.
          CONN_STR = dbConField.getText();
          String query = sqlQueryField.getText();
          DataSet ds = null;
          try {
            // pull data from the database
            ds = DatabaseModule.selectDataFromLocal(query, CONN_STR);
          } catch (SQLException e) {
            JPanel jp = new JPanel();
            jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
            jp.add(new JLabel(GarverenGUIConstants
                .get("ERROR_WHEN_EXECUTING_QUERY")));
            JTextArea jta = new JTextArea();
            StringBuilder sb = new StringBuilder();
            SQLException tmp;
            tmp = e;
            // Walks the whole SQLException chain, the first exception included, and separates the
            // messages with a blank line.
            do {
              sb.append(tmp.getMessage());
              sb.append("\n\n");
              tmp = tmp.getNextException();
            } while (tmp != null);
            jta.setText(sb.toString());
            jp.add(jta);
            JOptionPane.showMessageDialog(GarverenGUIFrame.getInstance(), jp,
                GarverenGUIConstants.get("SQL_ERROR"),
                JOptionPane.ERROR_MESSAGE);
            d.log(e);
          }
          // if we are to overwrite
          if (overwriteCurrent && ds != null) {
            // delete the data
            DataSet dsTmp = theMatrix.getDataSet();
            // install a new empty data set in the matrix
            theMatrix.setDataSet(new DataSet());
            // and finally delete the data set that was current
            dsTmp.delete();
          }
          // When overwriting, a fresh empty data set was installed above before the old one was
          // deleted, so the matrix never refers to a deleted set. When the query failed, nothing is
          // deleted and the current data stays. Results are appended before the temporary set
          // is deleted, because appending reads from it.
          if (ds != null) {
            // place the result at the end of the data matrix
            DatabaseModule.appendBelow(ds, theMatrix.getDataSet());
            // delete the temporary dataset
            ds.delete();
            // update the full matrix
            theMatrix.setDataSet();
          }
        } catch (ExceptionGarveren exh) {
          // Any GARVEREN error stops the remaining steps of this run and is shown in an error dialog.
          exh.printStackTrace();
          new GarverenGUIError(exh);
        }
      }
    });
    // this panel should be visible
    setVisible(true);
  }
}
