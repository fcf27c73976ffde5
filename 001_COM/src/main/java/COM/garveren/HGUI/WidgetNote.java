/*
 * Shows a titled, line-wrapping text area whose text is mirrored into the shared
 * `inputPanel.widgetTempStore` under the key "WidgetNote:" plus the note's name. The mirror is
 * refreshed on every caret update and on focus loss, and the constructor restores any stored text.
 * `parseNote` and `getCaseComment` convert between the stored text and case-file lines that carry
 * a "%name: " prefix, so a note read by one can be written back by the other.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class WidgetNote extends JPanel
{
	
	private InputPanel inputPanel;
	private final JTextArea note = new JTextArea();
	private final String name;
	public WidgetNote(InputPanel inputPanel, String name) throws ExceptionGarveren
	{
		super(new BorderLayout());
		this.inputPanel = inputPanel;
		this.name = name;
		
		note.setLineWrap(true);
		
		this.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		note.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				noteChanged();
			}
		});
		
		note.addCaretListener(new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				noteChanged();
			}
		});

		JLabel title = new JLabel("Case Notes");
		title.setFont(title.getFont().deriveFont(Font.BOLD));

		add(title, BorderLayout.NORTH);
		add(note, BorderLayout.CENTER);
		
		String key = "WidgetNote:" + name;
		if (inputPanel.widgetTempStore.containsKey(key))
			note.setText((String)inputPanel.widgetTempStore.get(key));
	}
	
	/**
	 * An empty note removes the key rather than storing "", so `hasText` and `getCaseComment`
	 * treat it as absent.
	 */
	private void noteChanged()
	{
		String key = "WidgetNote:" + name;
		String value = note.getText();
		if (value.equals(""))
			inputPanel.widgetTempStore.remove(key);
		else
			inputPanel.widgetTempStore.put(key, value);
	}
	
	public void clearNote()
	{
		String key = "WidgetNote:" + name;
		inputPanel.widgetTempStore.remove(key);
		note.setText("");
	}
	
	/**
	 * Reads the reader to its end and joins every line with the prefix, minus that prefix, with
	 * newlines. For name "A", the lines "%A: foo", "x", "%A: bar" give "foo\nbar". With no
	 * matching line, neither the text area nor the store is touched.
	 */
	public void parseNote(BufferedReader sneakPeakReadHandler) throws Exception
	{
		StringBuilder content = new StringBuilder();
		boolean hadText = false;
		
		String s = sneakPeakReadHandler.readLine();
		String p = "%" + name + ": ";
		
		while (s != null)
		{
			if (s.startsWith(p))
			{
				if (hadText)
					content.append('\n');
				
				content.append(s.substring(p.length()));
				hadText = true;
			}
			
			s = sneakPeakReadHandler.readLine();
		}
		
		if (hadText)
		{
			note.setText(content.toString());
			noteChanged();
		}
	}

	/**
	 * Prefixes each stored line and ends it with a newline, so "foo\nbar" for name "A" yields "%A:
	 * foo\n%A: bar\n". Returns null when nothing is stored.
	 */
	public String getCaseComment() throws Exception
	{
		String key = "WidgetNote:" + name;
		if (inputPanel.widgetTempStore.containsKey(key))
		{
			String p = "%" + name + ": ";
			String value = (String) inputPanel.widgetTempStore.get(key);
			BufferedReader in = new BufferedReader(new StringReader(value));

			StringBuilder content = new StringBuilder();
			String line = in.readLine();
			while (line != null)
			{
				content.append(p);
				content.append(line);
				content.append('\n');

				line = in.readLine();
			}

			return content.toString();
		}
		
		return null;
	}

	public boolean hasText()
	{
		String key = "WidgetNote:" + name;
		return inputPanel.widgetTempStore.containsKey(key);
	}
	
}
