/*
 * Converts report layouts to and from an XML string, and drives report generation from a Swing
 * dialog. reportToXML walks each Report's header, footer, user fields and sections through
 * overloaded toXML methods that dispatch on element type and nest DOM elements. XMLToReport
 * reverses this through XMLToReportElement and the XMLTo builders, filling most missing or
 * unparsable numbers with fixed defaults. Both directions depend on the same Tag and Att string
 * constants, so a name changed on one side must change on the other. generateReport lets the user
 * pick a report and a PDF path and collects user input. It then runs Report.generate on a
 * background thread with a Batch that the Cancel button can stop, and opens the result with
 * launchFile.
 */
package COM.garveren.REPORT;

import COM.garveren.MODEL.Batch;
import COM.garveren.MODEL.BeliefEngine;
import COM.garveren.MODEL.CaseSet;
import COM.garveren.MODEL.Network;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ReportTools{
  /**
   * Element names shared by the writer and the reader. Each XML element is recognized only by
   * exact string match against these, so saved documents stay readable only while both sides keep
   * the same values.
   */
  public final static String TagContent = "content",
    			TagReport = "report",
    			TagReportHeader = "header",
    			TagReportFooter = "footer",
    			TagTable = "table",
    			TagTableEmptyCell = "emptyCell",
    			TagSection = "section",
    			TagSectionDescription = "description",
    			TagTextLabel = "textLabel",
    			TagUserInput = "userInput",
    			TagUserField = "userField",
    			TagAutoField = "autoField",
          TagDynamicLine = "dynamicLine",
          TagDynamicLineHeaderValue = "headerValue",
          TagDynamicLineColumnWidthValue = "colWidth",
          TagDynamicLineSingleStateBeliefField = "singleStateBeliefField",
          TagDynamicLineHighestBeliefState = "highestBeliefState",
          TagDynamicLineCaseState = "caseState",
          TagDynamicLineDataFileValue = "dataFileValue",
          TagDynamicLineDataValueGreaterThan = "dataValueGreater",
          TagDynamicLineDataValueLessThan = "dataValueLess",
          TagDynamicLineUserInputValue = "userInputValue",
          TagDynamicLineNullField = "null",
          TagDynamicLineRule = "rule",
          TagDynamicLineEverythingRule = "everything",
          TagDynamicLineBeliefRule = "belief",
          TagDynamicLineDataFileValueEquals = "dataFileValueEquals",
          TagDynamicLineAndRule = "and",
          TagDynamicLineOrRule = "or",
          TagDynamicLineNegateRule = "negate";
  /**
   * Attribute names. Several share a string value, such as "cols" for both a table and a dynamic
   * line, or "nodeName" on several field and rule elements. This causes no clash because each is
   * only read from its own element type.
   */
  public final static String AttReportName = "reportName",
    			AttTableRows = "rows",
    			AttTableCols = "cols",
    			AttTextLabelFont = "font",
    			AttTextLabelSize = "size",
    			AttTextLabelText = "text",
    			AttUserInputFieldName = "name",
    			AttUserFieldName = "name",
    			AttDynamicLineNumberOfColumns = "cols",
    			AttDynamicLineHeaderSettings = "headerSettings",
    			AttDynamicLineHeaderText = "text",
    			AttDynamicLineColumnWidth = "width",
    			AttDynamicLineSingleStateBeliefFieldNodeName = "nodeName",
    			AttDynamicLineSingleStateBeliefFieldState = "state",
    			AttDynamicLineHighestBeliefStateNodeName = "nodeName",
    			AttDynamicLineCaseStateNodeName = "nodeName",
    			AttDynamicLineDataFileValueColumnName = "colName",
    			AttDynamicLineUserInputValueFieldName = "fieldName",
    			AttDynamicLineBeliefRuleNodeName = "nodeName",
    			AttDynamicLineBeliefRuleState = "state",
    			AttDynamicLineBeliefRuleThreshold = "threshold",
    			AttDynamicLineDataFileValueEqualsColumnName = "colName",
    			AttDynamicLineDataFileValueEqualsValue = "equals",
    			AttAlignment = "alignment",
    			AttDynamicLineSortNodeName = "sortNodeName",
    			AttDynamicLineSortStateIndex = "sortStateIndex",
    			AttDynamicLineSortColumnName = "sortColumnName",
    			AttDynamicLineSortAscending = "sortAscending",
    			AttDynamicLineMaxLines = "maxLines",
    			AttDynamicLineFont = "font",
    			AttDynamicLineFontSize = "fontSize",
    			AttReportPageSize = "pageSize",
          AttDynamicLineDataFileValueGreaterLessColumn = "colName",
          AttDynamicLineDataFileValueGreaterLessValue = "value",
    			AttAutoFieldType = "fieldType";

	/**
	 * Turning opacity off lets the background of whatever container holds the panel show through.
	 */
	public static JPanel getTransparentPanel(){
		JPanel p = new JPanel();
		p.setOpaque(false);
		return p;
	}


	/**
	 * Child node lists also contain text nodes, such as the whitespace between elements. Those
	 * come back as null, so the readers below can skip them with a single null check.
	 */
	private static Element toElement(Object o){
		if(o instanceof Element){
			return (Element)o;
		}
		return null;
	}

	/**
	 * Dispatches on the runtime type to the matching overload, which appends its output under e.
	 * An element of none of these types, including null, writes nothing and so is absent from the
	 * saved XML.
	 */
	private static void toXML(ReportElement el, Document d, Element e){
		if(el instanceof Table.EmptyCell){
			toXML((Table.EmptyCell)el, d, e);
		}else if(el instanceof Table){
			toXML((Table)el, d, e);
		}else if(el instanceof Section){
			toXML((Section)el, d, e);
		}else if(el instanceof UserInput){
			toXML((UserInput)el, d, e);
		}else if(el instanceof AutoField){
			toXML((AutoField)el, d, e);
		}else if(el instanceof TextLabel){
			toXML((TextLabel)el, d, e);
		}else if(el instanceof DynamicLine){
			toXML((DynamicLine)el, d, e);
		}
	}

	/**
	 * An empty cell carries no data, only a marker element, so the reader can keep its position in
	 * the table's cell list.
	 */
	private static void toXML(Table.EmptyCell c, Document d, Element e){
		Element x = d.createElement(TagTableEmptyCell);
		e.appendChild(x);
	}

	/**
	 * Rows and cols are stored as attributes, and each cell is written as a child in list order.
	 * XMLToTable rebuilds the cell list in that same order, so the order encodes each cell's place
	 * in the grid.
	 */
	private static void toXML(Table t, Document d, Element e){
		Element table = d.createElement(TagTable);
		e.appendChild(table);
		table.setAttribute(AttTableRows, "" + t.rows);
		table.setAttribute(AttTableCols, "" + t.cols);
		for(ReportElement x : t.contents){
			toXML(x, d, table);
		}
	}

	private static void toXML(Section s, Document d, Element e){
		// The description wrapper is written even when there is no description, and the dynamic
		// line is appended as a sibling of it inside the section, not as a child.
		Element section = d.createElement(TagSection);
		e.appendChild(section);
		Element description = d.createElement(TagSectionDescription);
		section.appendChild(description);
		// XMLToSection only looks for a table inside the description wrapper, so a description of
		// any other element type is written but not read back.
		if(s.description != null){
			toXML(s.description, d, description);
		}
		if(s.dynLine != null){
			toXML(s.dynLine, d, section);
		}
	}
	
	/**
	 * Font, size and alignment are written in string form. XMLToUserInput reads them back as
	 * integers with defaults of 0, 12 and 0.
	 */
	private static void toXML(UserInput u, Document d, Element e){
		Element userInput = d.createElement(TagUserInput);
		e.appendChild(userInput);
		userInput.setAttribute(AttUserInputFieldName, u.fieldName);
		userInput.setAttribute(AttTextLabelFont, u.font + "");
		userInput.setAttribute(AttTextLabelSize, u.size + "");
		userInput.setAttribute(AttAlignment, u.alignment + "");
	}

	/**
	 * Same layout as a user input, but keyed by the field type number instead of a field name. The
	 * reader defaults an unreadable type to 0.
	 */
	private static void toXML(AutoField u, Document d, Element e){
		Element autoField = d.createElement(TagAutoField);
		e.appendChild(autoField);
		autoField.setAttribute(AttAutoFieldType, u.fieldType + "");
		autoField.setAttribute(AttTextLabelFont, u.font + "");
		autoField.setAttribute(AttTextLabelSize, u.size + "");
		autoField.setAttribute(AttAlignment, u.alignment + "");
	}

	/**
	 * The label text goes into an attribute, so the DOM serializer escapes any markup characters
	 * it contains.
	 */
	private static void toXML(TextLabel t, Document d, Element e){
		Element textLabel = d.createElement(TagTextLabel);
		e.appendChild(textLabel);
		textLabel.setAttribute(AttTextLabelFont, t.font + "");
		textLabel.setAttribute(AttTextLabelSize, t.size + "");
		textLabel.setAttribute(AttTextLabelText, t.text);
		textLabel.setAttribute(AttAlignment, t.alignment + "");
	}
	
	
	/**
	 * Writes a rule tree recursively. Leaf rules become elements with attributes, and/or rules
	 * nest both operands, and negate nests its single operand. A rule of an unlisted type, or
	 * null, appends nothing, so an and rule with a null operand is saved with only one child.
	 */
	private static void toXML(DynamicLine.InclusionRule rule, Document d, Element el){
		if(rule instanceof DynamicLine.EverythingRule){
			el.appendChild(d.createElement(TagDynamicLineEverythingRule));
		}else if(rule instanceof DynamicLine.BeliefRule){
			DynamicLine.BeliefRule r = (DynamicLine.BeliefRule)rule;
			Element ruleEl = d.createElement(TagDynamicLineBeliefRule);
			el.appendChild(ruleEl);
			ruleEl.setAttribute(AttDynamicLineBeliefRuleNodeName, r.nodeName);
			ruleEl.setAttribute(AttDynamicLineBeliefRuleState, r.stateNumber + "");
			ruleEl.setAttribute(AttDynamicLineBeliefRuleThreshold, r.beliefThreshold + "");
		}else if(rule instanceof DynamicLine.DataFileValueEquals){
			DynamicLine.DataFileValueEquals r = (DynamicLine.DataFileValueEquals)rule;
			Element ruleEl = d.createElement(TagDynamicLineDataFileValueEquals);
			el.appendChild(ruleEl);
			ruleEl.setAttribute(AttDynamicLineDataFileValueEqualsColumnName, r.dataColumnName);
			ruleEl.setAttribute(AttDynamicLineDataFileValueEqualsValue, r.equals);
		}else if(rule instanceof DynamicLine.AndRule){
			DynamicLine.AndRule r = (DynamicLine.AndRule)rule;
			Element ruleEl = d.createElement(TagDynamicLineAndRule);
			el.appendChild(ruleEl);
			// The reader takes the first two usable child elements as first and second, so this
			// writing order must match.
			toXML(r.first, d, ruleEl);
			toXML(r.second, d, ruleEl);
		}else if(rule instanceof DynamicLine.OrRule){
			DynamicLine.OrRule r = (DynamicLine.OrRule)rule;
			Element ruleEl = d.createElement(TagDynamicLineOrRule);
			el.appendChild(ruleEl);
			toXML(r.first, d, ruleEl);
			toXML(r.second, d, ruleEl);
		}else if(rule instanceof DynamicLine.NegateRule){
			DynamicLine.NegateRule r = (DynamicLine.NegateRule)rule;
			Element ruleEl = d.createElement(TagDynamicLineNegateRule);
			el.appendChild(ruleEl);
			toXML(r.rule, d, ruleEl);
		}else if(rule instanceof DynamicLine.DataFileValueGreaterThan){
			DynamicLine.DataFileValueGreaterThan r = (DynamicLine.DataFileValueGreaterThan)rule;
			Element ruleEl = d.createElement(TagDynamicLineDataValueGreaterThan);
			el.appendChild(ruleEl);
			ruleEl.setAttribute(AttDynamicLineDataFileValueGreaterLessColumn, r.dataColumnName);
			ruleEl.setAttribute(AttDynamicLineDataFileValueGreaterLessValue, r.value);
		}else if(rule instanceof DynamicLine.DataFileValueLessThan){
			DynamicLine.DataFileValueLessThan r = (DynamicLine.DataFileValueLessThan)rule;
			Element ruleEl = d.createElement(TagDynamicLineDataValueLessThan);
			el.appendChild(ruleEl);
			ruleEl.setAttribute(AttDynamicLineDataFileValueGreaterLessColumn, r.dataColumnName);
			ruleEl.setAttribute(AttDynamicLineDataFileValueGreaterLessValue, r.value);
		}
	}
	
	/**
	 * Writes the line's settings as attributes, then child elements grouped as all headers, all
	 * column widths, all fields and finally the rule. The reader counts each group separately, so
	 * the order within a group fixes each value's column index.
	 */
	private static void toXML(DynamicLine dl, Document d, Element e){
		Element dynLine = d.createElement(TagDynamicLine);
		e.appendChild(dynLine);
		dynLine.setAttribute(AttDynamicLineNumberOfColumns, "" + dl.numberOfColumns);
		dynLine.setAttribute(AttDynamicLineHeaderSettings, "" + dl.headerSettings);
		dynLine.setAttribute(AttDynamicLineMaxLines, "" + dl.getMaxLines());
		dynLine.setAttribute(AttDynamicLineFont, "" + dl.getLineFont());
		dynLine.setAttribute(AttDynamicLineFontSize, "" + dl.getLineFontSize());
		
		// Only one sort key is stored, and a belief node wins over a data column when both are
		// set. The reader restores a node sort only if both the node name and the state index are
		// present.
		if(dl.sortingHasBeenSpecified()){
			if(dl.sortBeliefNodeName != null){
				dynLine.setAttribute(AttDynamicLineSortNodeName, dl.sortBeliefNodeName);
				dynLine.setAttribute(AttDynamicLineSortStateIndex, "" + dl.sortBeliefState);
				dynLine.setAttribute(AttDynamicLineSortAscending, "" + dl.sortAscending);
			}else if(dl.sortColumn != null){
				dynLine.setAttribute(AttDynamicLineSortColumnName, dl.sortColumn);
				dynLine.setAttribute(AttDynamicLineSortAscending, "" + dl.sortAscending);
			}
		}
		
		// Headers are written in list order, and XMLToDynamicLine assigns them indices 0, 1, 2 and
		// so on as it meets them.
		for(String header : dl.header){
			Element hVal = d.createElement(TagDynamicLineHeaderValue);
			hVal.setAttribute(AttDynamicLineHeaderText, header);
			dynLine.appendChild(hVal);
		}
		for(Float colWidth : dl.columnWidths){
			Element cWidth = d.createElement(TagDynamicLineColumnWidthValue);
			cWidth.setAttribute(AttDynamicLineColumnWidth, "" + colWidth);
			dynLine.appendChild(cWidth);
		}

		
		// Every column produces exactly one element, including empty ones. For example, fields
		// [belief, null, data value] write three elements, and the reader's field counter still
		// puts the data value at index 2.
		for(DynamicLine.Field f : dl.columns){
			if(f instanceof DynamicLine.SingleStateBeliefField){
				DynamicLine.SingleStateBeliefField x = (DynamicLine.SingleStateBeliefField)f;
				Element field = d.createElement(TagDynamicLineSingleStateBeliefField);
				dynLine.appendChild(field);
				field.setAttribute(AttDynamicLineSingleStateBeliefFieldNodeName, x.nodeName);
				field.setAttribute(AttDynamicLineSingleStateBeliefFieldState, "" + x.state);
			}else if(f instanceof DynamicLine.HighestBeliefState){
				DynamicLine.HighestBeliefState x = (DynamicLine.HighestBeliefState)f;
				Element field = d.createElement(TagDynamicLineHighestBeliefState);
				dynLine.appendChild(field);
				field.setAttribute(AttDynamicLineHighestBeliefStateNodeName, x.nodeName);
			}else if(f instanceof DynamicLine.CaseState){
				DynamicLine.CaseState x = (DynamicLine.CaseState)f;
				Element field = d.createElement(TagDynamicLineCaseState);
				dynLine.appendChild(field);
				field.setAttribute(AttDynamicLineCaseStateNodeName, x.nodeName);
			}else if(f instanceof DynamicLine.DataFileValue){
				DynamicLine.DataFileValue x = (DynamicLine.DataFileValue)f;
				Element field = d.createElement(TagDynamicLineDataFileValue);
				dynLine.appendChild(field);
				field.setAttribute(AttDynamicLineDataFileValueColumnName, x.dataColumnName);
			}else if(f instanceof DynamicLine.UserInputValue){
				DynamicLine.UserInputValue x = (DynamicLine.UserInputValue)f;
				Element field = d.createElement(TagDynamicLineUserInputValue);
				dynLine.appendChild(field);
				field.setAttribute(AttDynamicLineUserInputValueFieldName, x.userFieldName);
			}else{
				Element field = d.createElement(TagDynamicLineNullField);
				dynLine.appendChild(field);
			}
		}
		
		
		// The rule wrapper holds a single rule tree, and the reader uses only its first child
		// element.
		Element rule = d.createElement(TagDynamicLineRule);
		dynLine.appendChild(rule);
		toXML(dl.rule, d, rule);
	}

	
	/**
	 * Serializes all reports under one content root and returns indented UTF-8 XML text. It
	 * returns null if building or transforming the document throws.
	 */
	public static String reportToXML(Vector<Report> r){
		try{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.newDocument();

			Element content = doc.createElement(TagContent);
			doc.appendChild(content);

			HashSet<String> usedNames = new HashSet<String>();

			for(Report x : r){
				Element rep = doc.createElement(TagReport);
				// make report names unique by appending suffixes
				while(!usedNames.add(x.name)){
					x.name += "_1";
				}
				rep.setAttribute(AttReportPageSize, "" + x.getPageSize());
				rep.setAttribute(AttReportName, x.name);
				content.appendChild(rep);
				
				// Header and footer wrappers are always written, empty when the report has none,
				// so the reader finds the same structure either way.
				Element h = doc.createElement(TagReportHeader);
				rep.appendChild(h);
				if(x.header != null){
					toXML(x.header, doc, h);
				}
				Element f = doc.createElement(TagReportFooter);
				rep.appendChild(f);
				if(x.footer != null){
					toXML(x.footer, doc, f);
				}
				// User field names are plain elements directly under the report, and XMLToReport
				// collects them into the report's userFields list.
				for(String fieldName : x.userFields){
					Element uField = doc.createElement(TagUserField);
					uField.setAttribute(AttUserFieldName, fieldName);
					rep.appendChild(uField);
				}
				
				for(Section s : x.sections){
					toXML(s, doc, rep);
				}
			}
			
			// Normalizes the DOM, for example by merging adjacent text nodes, before it is
			// serialized.
			doc.normalizeDocument();

			DOMSource xmlSource = new DOMSource(doc);
	        Transformer trans = TransformerFactory.newInstance().newTransformer();
	        trans.setOutputProperty(javax.xml.transform.OutputKeys.METHOD, "xml");
	        trans.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
	        trans.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
	        // Sets the indent width to four spaces on transformers that support this namespaced
	        // property.
	        trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	        StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
	        trans.transform(xmlSource, result);
	        return sw.toString();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * getAttribute returns an empty string for a missing attribute, and that fails to parse. So
	 * absent and malformed values alike fall back to def: for example, "" with def 12 gives 12.
	 */
	private static int parseInt(String str, int def){
		try{
			return Integer.parseInt(str);
		}catch(Exception e){
			return def;
		}		
	}

	/**
	 * Same fallback rule as parseInt. The belief threshold uses it with a default of 0.5.
	 */
	private static double parseDouble(String str, double def){
		try{
			return Double.parseDouble(str);
		}catch(Exception e){
			return def;
		}		
	}

	/**
	 * Rows and cols default to 1 when absent or unparsable.
	 */
	private static Table XMLToTable(Element t){
		int rows, cols;
		rows = parseInt(t.getAttribute(AttTableRows), 1);
		cols = parseInt(t.getAttribute(AttTableCols), 1);
		
		Table table = new Table(rows, cols);
		NodeList l = t.getChildNodes();
		ArrayList<ReportElement> contents = table.getContents();
		// The list from getContents is emptied and refilled from the child elements, so the cells
		// come only from the XML and keep document order. A child that is neither an empty-cell
		// marker nor a known report element is dropped, which shifts later cells forward.
		contents.clear();
		for(int i=0;i<l.getLength();i++){
			Element e = toElement(l.item(i));
			if(e != null){
				if(e.getTagName().equals(TagTableEmptyCell)){
					contents.add(table.createEmptyCell());
				}else{
					ReportElement r = XMLToReportElement(e);
					if(r != null){
						contents.add(r);
					}
				}
			}
		}
		// Rows and columns are applied again only after the cell list is filled.
		table.setRowsColumns(rows, cols);
		return table;
	}
	
	/**
	 * Rebuilds a dynamic line from its attributes and children. The settings are applied first.
	 * Headers, widths and fields are then placed by three separate counters, one per kind, in the
	 * order their elements appear.
	 */
	private static DynamicLine XMLToDynamicLine(Element dl){
		int numberOfColumns, headerSettings = 0;
		
		numberOfColumns = parseInt(dl.getAttribute(AttDynamicLineNumberOfColumns), 1);
		
		String sortNodeName = null;
		String sortColumn = null;
		int sortState = -1;
		boolean sortAscending = true;
		
		// A node sort needs both the node name and the state index; with only one present, parsing
		// falls through to the column check. When the ascending attribute is missing,
		// Boolean.parseBoolean of the empty string gives false, which replaces the true default.
		if(dl.hasAttribute(AttDynamicLineSortNodeName) && dl.hasAttribute(AttDynamicLineSortStateIndex)){
			sortNodeName = dl.getAttribute(AttDynamicLineSortNodeName);
			sortState = parseInt(dl.getAttribute(AttDynamicLineSortStateIndex), 0);
			sortAscending = Boolean.parseBoolean(dl.getAttribute(AttDynamicLineSortAscending));
		}else if(dl.hasAttribute(AttDynamicLineSortColumnName)){
			sortColumn = dl.getAttribute(AttDynamicLineSortColumnName);
			sortAscending = Boolean.parseBoolean(dl.getAttribute(AttDynamicLineSortAscending));
		}		
		
		headerSettings = parseInt(dl.getAttribute(AttDynamicLineHeaderSettings), 0);
		
		// Defaults are 0 for max lines and font, and 12 for font size.
		int maxLines = parseInt(dl.getAttribute(AttDynamicLineMaxLines), 0);
		int font = parseInt(dl.getAttribute(AttDynamicLineFont), 0);
		int fontSize = parseInt(dl.getAttribute(AttDynamicLineFontSize), 12);
		
		DynamicLine dline = new DynamicLine();
		dline.setLineFont(font, fontSize);
		dline.setMaxLines(maxLines);
				
		if(sortNodeName != null){
			dline.setSortBeliefNode(sortNodeName, sortState, sortAscending);
		}else if(sortColumn != null){
			dline.setSortColumn(sortColumn, sortAscending);
		}
		
		dline.setNumberOfColumns(numberOfColumns);
		dline.setHeaderSettings(headerSettings);
		// i indexes headers, j column widths and k fields. Each counter advances only when its own
		// kind of element is read.
		int i = 0;
		int j = 0;
		int k = 0;
		
		NodeList l = dl.getChildNodes();
		for(int q=0;q<l.getLength();q++){
			Element e = toElement(l.item(q));
			if(e != null){
				if(e.getTagName().equals(TagDynamicLineHeaderValue)){
					String hText = e.getAttribute(AttDynamicLineHeaderText);
					dline.setHeaderString(i++, hText);
				}else if(e.getTagName().equals(TagDynamicLineColumnWidthValue)){
					// Unlike the other numbers, this one has no default. An unparsable width
					// throws out of this method, and the per-child catch in XMLToReport then drops
					// the element being read.
					float colW = Float.parseFloat(e.getAttribute(AttDynamicLineColumnWidth));
					dline.setColWidth(j++, colW);
				}else if(e.getTagName().equals(TagDynamicLineSingleStateBeliefField)){
					String nodeName = e.getAttribute(AttDynamicLineSingleStateBeliefFieldNodeName);
					int state = parseInt(e.getAttribute(AttDynamicLineSingleStateBeliefFieldState), 0);
					dline.setField(k++, dline.createSingleStateBeliefField(nodeName, state));
				}else if(e.getTagName().equals(TagDynamicLineHighestBeliefState)){
					String nodeName = e.getAttribute(AttDynamicLineHighestBeliefStateNodeName);
					dline.setField(k++, dline.createHighestBeliefState(nodeName));
				}else if(e.getTagName().equals(TagDynamicLineCaseState)){
					String nodeName = e.getAttribute(AttDynamicLineCaseStateNodeName);
					dline.setField(k++, dline.createCaseState(nodeName));
				}else if(e.getTagName().equals(TagDynamicLineDataFileValue)){
					String colName = e.getAttribute(AttDynamicLineDataFileValueColumnName);
					dline.setField(k++, dline.createDataFileValue(colName));
				}else if(e.getTagName().equals(TagDynamicLineUserInputValue)){
					String fieldName = e.getAttribute(AttDynamicLineUserInputValueFieldName);
					dline.setField(k++, dline.createUserInputValue(fieldName));
				}else if(e.getTagName().equals(TagDynamicLineNullField)){
					dline.setField(k++, null);
				}else if(e.getTagName().equals(TagDynamicLineRule)){
					NodeList rulel = e.getChildNodes();
					for(int p=0;p<rulel.getLength();p++){
						Element r = toElement(rulel.item(p));
						if(r != null){
							DynamicLine.InclusionRule rule = XMLToDynamicLineRule(r, dline);
							if(rule != null){
								dline.setRule(rule);
							}
							break;
						}
					}
				}
			}
		}
		return dline;
	}

	/**
	 * Builds a rule tree recursively with the line's factory methods, and returns null for an
	 * unknown tag.
	 */
	private static DynamicLine.InclusionRule XMLToDynamicLineRule(Element e, DynamicLine dl){
		if(e.getTagName().equals(TagDynamicLineEverythingRule)){
			return dl.createEverythingRule();
		}else if(e.getTagName().equals(TagDynamicLineBeliefRule)){
			String nodeName = e.getAttribute(AttDynamicLineBeliefRuleNodeName);
			int state = parseInt(e.getAttribute(AttDynamicLineBeliefRuleState), 0);
			// A missing state defaults to 0 and a missing threshold to 0.5.
			double thr = parseDouble(e.getAttribute(AttDynamicLineBeliefRuleThreshold), 0.5);
			return dl.createBeliefRule(nodeName, state, thr);
		}else if(e.getTagName().equals(TagDynamicLineDataFileValueEquals)){
			String colName = e.getAttribute(AttDynamicLineDataFileValueEqualsColumnName);
			String value = e.getAttribute(AttDynamicLineDataFileValueEqualsValue);
			return dl.createDataFileValueEquals(colName, value);
		}else if(e.getTagName().equals(TagDynamicLineAndRule)){
			DynamicLine.InclusionRule first = null;
			DynamicLine.InclusionRule second = null;
			NodeList l = e.getChildNodes();
			// The first two element children fill first and second, and later ones are ignored. A
			// child that parses to null leaves its slot empty, so the next element child is tried
			// for the same slot. With fewer than two usable children, the missing operand is
			// passed as null.
			for(int p=0;p<l.getLength();p++){
				Element r = toElement(l.item(p));
				if(r != null && first == null){
					first = XMLToDynamicLineRule(r, dl);
				}else if(r != null && second == null){
					second = XMLToDynamicLineRule(r, dl);
				}
			}
			return dl.createAndRule(first, second);
		}else if(e.getTagName().equals(TagDynamicLineOrRule)){
			DynamicLine.InclusionRule first = null;
			DynamicLine.InclusionRule second = null;
			NodeList l = e.getChildNodes();
			for(int p=0;p<l.getLength();p++){
				Element r = toElement(l.item(p));
				if(r != null && first == null){
					first = XMLToDynamicLineRule(r, dl);
				}else if(r != null && second == null){
					second = XMLToDynamicLineRule(r, dl);
				}
			}
			return dl.createOrRule(first, second);
		}else if(e.getTagName().equals(TagDynamicLineNegateRule)){
			DynamicLine.InclusionRule rule = null;
			NodeList l = e.getChildNodes();
			// The first child element that parses to a rule becomes the operand, and later ones
			// are ignored. With none, the operand is null.
			for(int p=0;p<l.getLength();p++){
				Element r = toElement(l.item(p));
				if(r != null && rule == null){
					rule = XMLToDynamicLineRule(r, dl);
				}
			}
			return dl.createNegateRule(rule);
		}else if(e.getTagName().equals(TagDynamicLineDataValueLessThan)){
			String colName = e.getAttribute(AttDynamicLineDataFileValueGreaterLessColumn);
			String value = e.getAttribute(AttDynamicLineDataFileValueGreaterLessValue);
			return dl.createDataFileValueLessThan(colName, value);
		}else if(e.getTagName().equals(TagDynamicLineDataValueGreaterThan)){
			String colName = e.getAttribute(AttDynamicLineDataFileValueGreaterLessColumn);
			String value = e.getAttribute(AttDynamicLineDataFileValueGreaterLessValue);
			return dl.createDataFileValueGreaterThan(colName, value);
		}
		return null;
	}

	
	
	/**
	 * A description or dynamic line is read only while the section's matching field is still null.
	 * Inside a description, only table elements are parsed.
	 */
	private static Section XMLToSection(Element s){
		Section x = new Section();
		NodeList l = s.getChildNodes();
		for(int i=0;i<l.getLength();i++){
			Element e = toElement(l.item(i));
			if(e != null && x.description == null && e.getTagName().equals(TagSectionDescription)){
				NodeList l2 = e.getChildNodes();
				for(int j=0;j<l2.getLength();j++){
					Element e2 = toElement(l2.item(j));
					if(e2 != null && e2.getTagName().equals(TagTable)){
						Table t = XMLToTable(e2);
						if(t != null){
							x.setDescription(t);
						}
					}
				}
			}
			if(e != null && x.dynLine == null && e.getTagName().equals(TagDynamicLine)){
				DynamicLine dl = XMLToDynamicLine(e);
				if(dl != null){
					x.setLine(dl);
				}
			}
		}
		return x;
	}
	
	/**
	 * Font and alignment default to 0 and size to 12. An absent field name becomes an empty
	 * string, since getAttribute returns that for missing attributes.
	 */
	private static UserInput XMLToUserInput(Element e){
		String fieldName = e.getAttribute(AttUserInputFieldName);
		int font = parseInt(e.getAttribute(AttTextLabelFont), 0);
		int size = parseInt(e.getAttribute(AttTextLabelSize), 12);
		int alignment = parseInt(e.getAttribute(AttAlignment), 0);
		
		UserInput t = new UserInput(fieldName, font, size);
		t.setAlignment(alignment);
		return t;
	}

	/**
	 * Defaults match XMLToUserInput, with 0 for an unreadable field type.
	 */
	private static AutoField XMLToAutoField(Element e){
		int fieldType = parseInt(e.getAttribute(AttAutoFieldType), 0);
		int font = parseInt(e.getAttribute(AttTextLabelFont), 0);
		int size = parseInt(e.getAttribute(AttTextLabelSize), 12);
		int alignment = parseInt(e.getAttribute(AttAlignment), 0);
		AutoField t = new AutoField(fieldType, font, size);
		t.setAlignment(alignment);
		return t;
	}

	
	/**
	 * Text, font, size and alignment come from attributes, with the same defaults as the other
	 * text elements.
	 */
	private static TextLabel XMLToTextLabel(Element e){
		String labelText =  e.getAttribute(AttTextLabelText);
		int font = parseInt(e.getAttribute(AttTextLabelFont), 0);
		int size = parseInt(e.getAttribute(AttTextLabelSize), 12);
		int alignment = parseInt(e.getAttribute(AttAlignment), 0);

		TextLabel tx = new TextLabel(labelText, font, size);
		tx.setAlignment(alignment);
		return tx;
	}
	
	/**
	 * Maps a tag to its builder. Any other tag, including an empty-cell marker outside a table,
	 * gives null, and callers skip it.
	 */
	private static ReportElement XMLToReportElement(Element e){
		if(e.getTagName().equals(TagTable)){
			return XMLToTable(e);
		}else if(e.getTagName().equals(TagSection)){
			return XMLToSection(e);
		}else if(e.getTagName().equals(TagTextLabel)){
			return XMLToTextLabel(e);
		}else if(e.getTagName().equals(TagUserInput)){
			return XMLToUserInput(e);
		}else if(e.getTagName().equals(TagAutoField)){
			return XMLToAutoField(e);
		}else if(e.getTagName().equals(TagDynamicLine)){
			return XMLToDynamicLine(e);
		}
		return null;
	}
	
	/**
	 * Parses a string produced by reportToXML into reports. Any failure before the per-child loop
	 * lands in the outer catch and yields a single report named "empty" instead of null. Such
	 * failures include malformed XML, a DOCTYPE declaration (which the parser feature forbids) and
	 * a missing content element.
	 */
	public static Vector<Report> XMLToReport(String s, Network network){
		try{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document d = builder.parse(new InputSource(new StringReader(s)));

		Vector<Report> r = new Vector<Report>();

		Element content = toElement(d.getElementsByTagName(TagContent).item(0));
		// getElementsByTagName searches all descendants and returns them in document order.
		NodeList rList = content.getElementsByTagName(TagReport);
		for(int i=0;i<rList.getLength();i++){
			Element x = (Element)rList.item(i);
			String reportName = x.getAttribute(AttReportName);
			
			// Page size defaults to 0 when absent.
			int pageSize = parseInt(x.getAttribute(AttReportPageSize), 0);
			
			Report newReport = new Report(reportName);
			newReport.setPageSize(pageSize);
			r.add(newReport);
			NodeList children = x.getChildNodes();
			for(int j=0;j<children.getLength();j++){
				// Each child is parsed in its own try, so a bad header, footer or section is
				// printed and skipped while the rest of the report still loads.
				try{
					Element c = toElement(children.item(j));
					if(c != null && c.getTagName().equals(TagUserField)){
						newReport.userFields.add(c.getAttribute(AttUserFieldName));
					}
					if(c != null && c.getTagName().equals(TagReportHeader)){
						NodeList l = c.getChildNodes();
						// The first child element that builds to a report element becomes the
						// header, and later ones are ignored. The footer below follows the same
						// rule.
						for(int k=0;k<l.getLength();k++){
							Element e = toElement(l.item(k));
							if(e != null){
								ReportElement header = XMLToReportElement(e);
								if(header != null){
									newReport.setHeader(header);
									break;
								}
							}
						}
					}
					if(c != null && c.getTagName().equals(TagReportFooter)){
						NodeList l = c.getChildNodes();
						for(int k=0;k<l.getLength();k++){
							Element e = toElement(l.item(k));
							if(e != null){
								ReportElement footer = XMLToReportElement(e);
								if(footer != null){
									newReport.setFooter(footer);
									break;
								}
							}
						}
					}
					
					if(c != null && c.getTagName().equals(TagSection)){
						Section s1 = XMLToSection(c);
						if(s1 != null){
							newReport.addSection(s1);
						}
					}
				}catch(Exception _e){
					_e.printStackTrace();
				}
			}
		}
		return r;
		}catch(Exception e){
			e.printStackTrace();
		}
		Vector<Report> r = new Vector<Report>();
		r.add(new Report("empty"));
		return r;
	}
	


	
	/**
	 * Builds and shows a dialog with three rows: the report choice, the output file with a
	 * chooser, and the Generate and Cancel buttons. Nothing is generated until Generate is
	 * pressed, and closing the window disposes the dialog.
	 */
	public static void generateReport(Object parent, final Vector<Report> r, final CaseSet cr, final BeliefEngine eng, final Network net){
		final JDialog dialog;

		// The dialog is owned by the parent only when that is a Frame or Dialog; otherwise it has
		// no owner.
		if(parent instanceof Frame){
			dialog = new JDialog((Frame)parent);
		}else if(parent instanceof Dialog){
			dialog = new JDialog((Dialog)parent);
		}else{
			dialog = new JDialog();
		}
		
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setTitle("Generate report");
		
		JPanel dialogPanel = new JPanel(new GridLayout(3, 1));
		
		JPanel choiceArea = new JPanel();
		dialogPanel.add(choiceArea);
		
		choiceArea.add(new JLabel("Choose report"));
		
		// Combo box indices line up with positions in r, and Generate relies on this to find the
		// chosen report.
		String[] reportNames = new String[r.size()];
		for(int i=0;i<r.size();i++){
			reportNames[i] = r.elementAt(i).getName();
		}
		final JComboBox<String> repChoice = new JComboBox<String>(reportNames);
		choiceArea.add(repChoice);
	

		
		JPanel fileArea = new JPanel();
		dialogPanel.add(fileArea);

		fileArea.add(new JLabel("Save as"));
		final JTextField fileTextField = new JTextField("", 20);
		fileArea.add(fileTextField);
		
		final JButton select = new JButton("Select");
		select.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0){
				// The chooser opens in the path typed so far, or in the working directory when the
				// field is empty.
				String workingDirectory = fileTextField.getText();
				if(workingDirectory.length() == 0)
					workingDirectory = System.getProperty("user.dir");
				JFileChooser fC = new JFileChooser(workingDirectory);
				fC.setFileFilter(new FileFilter() {		
					@Override
					public String getDescription() {
						return "PDF (Portable Document Format)";
					}
					@Override
					public boolean accept(File arg0) {
						if (arg0.getName().toLowerCase().endsWith(".pdf")) {
							return true;
						}
						if (arg0.isDirectory()) {
							return true;
						}
						return false;
					}
				});
				int response = fC.showOpenDialog(dialog);
				if (response == JFileChooser.APPROVE_OPTION) {
					String file = fC.getSelectedFile().getPath();
					// A chosen name without the extension gets .pdf appended, so report.PDF stays
					// as is but report becomes report.pdf.
					if (!file.toLowerCase().endsWith(".pdf"))
						file += ".pdf";
					fileTextField.setText(file);
				}						
			}
		});
		fileArea.add(select);
		
		JPanel buttonArea = new JPanel();
		dialogPanel.add(buttonArea);

		final JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dialog.dispose();
			}
		});
		
		final JButton generate = new JButton("Generate");
		
		
		generate.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				final Report rcurrent =r.elementAt(repChoice.getSelectedIndex()); 
				final String file = fileTextField.getText();
				File f = new File(file);
				// An existing file needs confirmation, and any answer but Yes aborts without
				// changing the dialog.
				if(f.exists()){
					int response = JOptionPane.showConfirmDialog(dialog, "This file already exists. Replace?", "Saving", JOptionPane.YES_NO_OPTION);
					if(response != JOptionPane.YES_OPTION){
						return;
					}
				}
				if(file.length() == 0){
					JOptionPane.showMessageDialog(dialog, "No file selected", "Message", JOptionPane.INFORMATION_MESSAGE);
				}else{
					// User input is collected before the controls are disabled and the batch is
					// built. The worker thread reads it from ruInput later.
					final RequestUserInput ruInput = new RequestUserInput(rcurrent);
					ruInput.prompt();					
					// Disabling the inputs stops the user from starting a second run or changing
					// the choice while this one runs.
					generate.setEnabled(false);
					select.setEnabled(false);
					repChoice.setEnabled(false);
					fileTextField.setEnabled(false);
					
					
					// The batch gets the network, engine and case set, plus the result nodes the
					// chosen report asks for.
					final Batch batch = new Batch(net, eng,rcurrent.getResultNodesForBatch(net), cr);
					
					// the cancel button now stops the running batch instead of closing the dialog
					ActionListener[] actionList = cancel.getActionListeners();
					// All existing listeners, including the one that closed the dialog, are
					// removed, so pressing Cancel only stops the batch. The dialog then closes
					// once generate returns.
					for(ActionListener x : actionList){
						cancel.removeActionListener(x);
					}
					cancel.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent stop){
							batch.stop();
						}
					});
					Runnable r = new Runnable(){
						public void run(){
							// Runs off the event thread so that the dialog stays responsive and
							// the rewired cancel button can reach batch.stop() while generation
							// runs. The dialog is closed on the event thread once generate returns.
							final boolean ok = rcurrent.generate(file, cr, batch, ruInput.getUserInput());
							// The file is opened only after a successful run. Any failure to
							// launch a viewer is printed and does not affect the dialog.
							if(ok){
								try{
									launchFile(new File(file));
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							// Swing components are touched only on the event thread, so the
							// failure message and the dispose are posted there.
							SwingUtilities.invokeLater(new Runnable(){
								public void run(){
									if(!ok){
										JOptionPane.showMessageDialog(dialog, "Report generation failed.", "Failed", JOptionPane.ERROR_MESSAGE);
									}
									dialog.dispose();
								}
							});
						}
					};
					new Thread(r).start();
				}
			}
		});
		
		buttonArea.add(generate);
		buttonArea.add(cancel);
		
		dialog.add(dialogPanel);
		
		dialog.pack();
		if(parent instanceof Component)
			dialog.setLocationRelativeTo((Component)parent);
		dialog.setVisible(true);
	}

	/**
	 * Detects the platform by searching the lower-cased os.name property for a substring; here
	 * either "windows" or "nt" counts.
	 */
	public static boolean isWindows() {
		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("windows") != -1 || os.indexOf("nt") != -1);
	}
	
	public static boolean isMac() {
		return (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1);
	}
	
	public static boolean isLinux() {
		return (System.getProperty("os.name").toLowerCase().indexOf("linux") != -1);
	}
	
	/**
	 * Opens the file with a per-platform command: gnome-open on Linux, open on macOS, and on
	 * Windows a cmd start with the parent folder as working directory. Linux is checked first,
	 * then Mac, then Windows. On any other platform nothing happens.
	 */
	public static void launchFile(File file) throws IOException {
		String filepath = file.getPath();
		if (isLinux()) {
			Runtime.getRuntime().exec(new String[]{"gnome-open", filepath});
		} else if (isMac()) {
			Runtime.getRuntime().exec(new String[]{"open", filepath});
		} else if (isWindows()) {
			Runtime.getRuntime().exec("cmd /C \"start /D\"" + file.getParent() + "\" \"" + file.getName() + "\" \"" + file.getName() + "\"\"");
		}
	}
	
}
