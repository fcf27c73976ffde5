/*
 * Demo entry point that loads a network, builds a small report in code, round-trips it through XML
 * and opens the report designer on it. main compiles the domain, wraps it in a BeliefEngine and
 * builds a report whose header nests one table in another. The report's single section has a
 * three-column dynamic line. The designer gets a Runnable that serialises the current report list,
 * parses it back against the network and generates a report from the domain's cases with the
 * engine.
 */
package COM.garveren.REPORT;

import COM.garveren.HAPI.DefaultClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPIMODELTOOLS.ModelTools;
import COM.garveren.MODEL.BeliefEngine;
import COM.garveren.MODEL.Case;
import COM.garveren.MODEL.DiscreteNode;
import COM.garveren.MODEL.ExceptionModelProcessing;
import COM.garveren.MODEL.Network;
import COM.garveren.MODEL.Node;
import COM.garveren.REPORTDESIGNER.ReportDesigner;

import java.util.Vector;

import javax.swing.JFrame;

/**
 *
 * @see Report
 */
public class ReportDemo extends JFrame  {

  /**
   * Static so that main and the anonymous engine and Runnable can share them.
   */
  private static ReportDesigner rd=null;

  private static Network net=null;
  
  private static BeliefEngine engine=null;

  private static Domain dom=null;

  private static java.util.Vector<Report> rep=null;
  

  public static void main(String args[]) {

    try {

      //load and compile the network
      dom = new Domain("networks\\chest_clinic.net",new DefaultClassParseListener());
      dom.compile();
      net = ModelTools.createModel(dom.getFileName(),dom,1);

      // propagate copies the network's state into the domain, propagates it and refreshes the
      // network from a model rebuilt out of the domain; any failure is rethrown as
      // ExceptionModelProcessing.
      engine = new BeliefEngine() {
        public void propagate (Network net) throws ExceptionModelProcessing {
          try {
            ModelTools.configureDomain(dom,net);
            dom.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
            net.updateFromNetwork(ModelTools.createModel(dom.getFileName(),dom,1));
          }
          catch (Exception e) {
            throw new ExceptionModelProcessing (e);
          }
        }
        public double [] [] [] batchPropagate (Network net,Node [] likelihoodNodes,
          DiscreteNode [] marginalNodes, Case [] f_cases) {
          return null;
        }
      };

      Report rep1 = new Report("my report");
      Table pushMe = new Table(1,4);
      pushMe.setReportElement(new UserInput("input1",2,12), 0);
      pushMe.setReportElement(new TextLabel("H2",2,12), 1);
      Table pushMe2 = new Table(2,2);
      pushMe2.setReportElement(new TextLabel("field0",2,12), 0);
      pushMe2.setReportElement(new TextLabel("field1",2,12), 1);
      pushMe2.setReportElement(new TextLabel("field2",2,12), 2);
      pushMe2.setReportElement(new TextLabel("field3",2,12), 3);
      pushMe.setReportElement(pushMe2, 2);
      rep1.setHeader(pushMe);


      Section sec = new Section();
      Table pushMe3 = new Table(1,1);
      pushMe3.setReportElement(new TextLabel("description",2,12), 0);
      sec.setDescription(pushMe3);
      DynamicLine ruby = new DynamicLine();
      ruby.setNumberOfColumns(3);
      ruby.setField(0, ruby.createSingleStateBeliefField("A", 0));
      ruby.setField(1, ruby.createHighestBeliefState("B"));
      ruby.setField(2, ruby.createDataFileValue("colName"));
      ruby.setColWidth(1,2.0f);
      sec.setLine(ruby);
      rep1.addSection(sec);

      rep = new java.util.Vector<Report>();
      rep.add(rep1);
      // Serialising, parsing against net and serialising again prints two XML texts whose
      // comparison shows whether the round trip keeps every setting.
      String cont = ReportTools.reportToXML(rep);
      Vector<Report> other=ReportTools.XMLToReport(cont,net);
      String cont2=ReportTools.reportToXML(other);
      System.out.println(cont);
      System.out.println(cont2);

      // reading the cases from a file
      dom.parseCases("chest.dat",new DefaultClassParseListener());

      Runnable rebuild = new Runnable() {
        public void run() {
          // The list is read from the static field on each run, so generation uses whatever it
          // holds then, as fresh Report objects parsed from XML rather than the displayed panels.
          String cont = ReportTools.reportToXML(rep) ;
          System.out.println(cont);
          ModelTools.generateReport(null,ReportTools.XMLToReport(cont,net),
          ModelTools.loadGarverenDataFileAndCasesFromDomain(null,net,dom),engine,net);
        }
      };
      rd = new ReportDesigner(null,rebuild,net,rep);
      rd.setVisible(true);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
}
