/*
 * Streams every sheet of an .xlsx workbook through a SAX handler instead of loading it whole,
 * turning each cell's XML into a CellObject. processSheet parses the sheets one after another,
 * first asking the row reader about each sheet's name and storing the answer in the handler. The
 * handler collects a row's cells into a list indexed by column and, at the row's end, hands a
 * non-empty list to the row reader when the sheet is to be read. A false answer from the row
 * reader stops the parse by throwing.
 */
package visu.platform.analyzer.model.query.excel.sax;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Excel 2007 (.xlsx) reader streaming each sheet's XML, cell by cell, as XLSReader does for .xls:
 * rowReader.getSheet(name) at each sheet, rowReader.getRows(row, cells) for each row that has
 * cells, with a cell's column as its index and null for a blank cell.
 */
public class XLSXReader extends SaxReader {

	private final OPCPackage pkg;

	public XLSXReader(InputStream is) throws IOException, InvalidFormatException {
		pkg = OPCPackage.open(is);
	}

	@Override
	public void processSheet() throws IOException {
		try {
			XSSFReader reader = new XSSFReader(pkg);
			// One handler serves every sheet; the shared strings and styles belong to the whole
			// workbook, and the per-row state is reset at each row element.
			SheetHandler handler = new SheetHandler(new ReadOnlySharedStringsTable(pkg), reader.getStylesTable());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// A sheet containing a DOCTYPE declaration makes the parse fail with a SAXException,
			// which reaches the caller as an IOException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// The cast exposes getSheetName, which names the sheet that next() last returned, so
			// next() must come first.
			XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
			while (sheets.hasNext()) {
				try (InputStream sheet = sheets.next()) {
					// line breaks are dropped from sheet names, as XLSReader does
					handler.readSheet = rowReader.getSheet(sheets.getSheetName().replaceAll("(\r\n|\r|\n|\n\r)", ""));
					factory.newSAXParser().parse(sheet, handler);
				}
			}
		} catch (OpenXML4JException | SAXException | ParserConfigurationException e) {
			// Checked package and parser failures are wrapped so callers handle only IOException.
			throw new IOException(e);
		} finally {
			// revert closes the package without saving anything to it, also when reading fails or
			// is stopped.
			pkg.revert();
		}
	}

	private class SheetHandler extends DefaultHandler {

		private final ReadOnlySharedStringsTable strings;
		private final StylesTable styles;
		private final DataFormatter formatter = new DataFormatter();
		private final List<CellObject> cells = new ArrayList<CellObject>();
		/**
		 * Whether rows of the current sheet go to the row reader; set before each sheet is parsed.
		 */
		boolean readSheet;
		/**
		 * 1-based row number taken from the row's r attribute.
		 */
		private int rowNum;
		private int column;
		private String type;
		private String style;
		private boolean formula;
		private StringBuilder text;
		private boolean inText;

		SheetHandler(ReadOnlySharedStringsTable strings, StylesTable styles) {
			this.strings = strings;
			this.styles = styles;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if ("row".equals(localName)) {
				String r = attributes.getValue("r");
				// r="5" gives 5; a following row without r becomes 6.
				rowNum = r == null ? rowNum + 1 : Integer.parseInt(r);
				cells.clear();
				// -1 so that a first cell without an r attribute gets column 0.
				column = -1;
			} else if ("c".equals(localName)) {
				String ref = attributes.getValue("r");
				// A reference like "C3" gives 2 through columnIndex; without one the cell follows
				// the previous cell.
				column = ref == null ? column + 1 : columnIndex(ref);
				type = attributes.getValue("t");
				style = attributes.getValue("s");
				formula = false;
				// text stays null until a v or t element appears, which is how a cell without a
				// value is told apart.
				text = null;
			} else if ("f".equals(localName)) {
				formula = true;
			} else if ("v".equals(localName) || "t".equals(localName)) {
				// the runs of an inline string add up
				if (text == null) {
					text = new StringBuilder();
				}
				inText = true;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (inText) {
				// The parser may deliver one element's text in several chunks, so they are
				// appended.
				text.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if ("v".equals(localName) || "t".equals(localName)) {
				inText = false;
			} else if ("c".equals(localName)) {
				// Pads with nulls so that skipped columns stay null and the cell lands at its own
				// index; cells A1 and C1 give [A, null, C].
				while (cells.size() <= column) {
					cells.add(null);
				}
				// toCell gives null for a cell without a value, so such a cell also reads as
				// blank.
				cells.set(column, toCell());
			} else if ("row".equals(localName) && readSheet && !cells.isEmpty()) {
				// Rows are not passed on when the sheet is not to be read or when no cell was
				// seen.
				if (!rowReader.getRows(rowNum, cells)) {
					// Throwing is how the handler ends the parse early when the row reader answers
					// false.
					throw new SaxReaderException("stop read next rows..");
				}
			}
		}

		private CellObject toCell() {
			if (text == null) {
				return null;
			}
			String value = text.toString();
			CellObject cell = new CellObject();
			cell.setRowNum(rowNum);
			cell.setColNumn(column);
			if ("s".equals(type) || "inlineStr".equals(type)) {
				// For shared strings the value is an index into the table; "3" gives the fourth
				// entry.
				value = ("s".equals(type) ? strings.getEntryAt(Integer.parseInt(value)) : value).trim();
				// a blank text is one space, so the cell does not count as empty
				cell.setValue(value.isEmpty() ? " " : value);
				cell.setCellType(CellType.STRING);
			} else if ("b".equals(type)) {
				cell.setValue("1".equals(value));
				cell.setCellType(CellType.BOOL);
			} else if ("str".equals(type) || "e".equals(type)) {
				cell.setValue(value);
				cell.setCellType(CellType.STRING);
			} else {
				// Any other type, including none, is read as a number; the style index s picks the
				// format that decides between date and number.
				double number = Double.parseDouble(value);
				XSSFCellStyle cellStyle = style == null ? null : styles.getStyleAt(Integer.parseInt(style));
				int formatIndex = cellStyle == null ? 0 : cellStyle.getDataFormat();
				String formatString = cellStyle == null ? "General" : cellStyle.getDataFormatString();
				if (formula) {
					// cached numeric results of formulas are kept as their text, as XLSReader does
					cell.setValue(formatter.formatRawCellContents(number, formatIndex, formatString));
					cell.setCellType(CellType.STRING);
				} else if (DateUtil.isADateFormat(formatIndex, formatString) || formatIndex == 57) {
					if (SPECIALDATEFORMATSTRINGMAP.containsKey(formatString)) {
						formatString = SPECIALDATEFORMATSTRINGMAP.get(formatString);
					}
					// With a format and isDisplay set, the date is kept as formatted text;
					// otherwise it becomes a java.util.Date from the serial day number.
					cell.setValue(formatString != null && isDisplay
							? formatter.formatRawCellContents(number, formatIndex, formatString) : DateUtil.getJavaDate(number));
					cell.setFormatString(formatString);
					cell.setCellType(CellType.DATE);
				} else {
					cell.setValue(number);
					cell.setCellType(CellType.NUMBER);
				}
			}
			return cell;
		}
	}

	/** 0-based column of a cell reference such as "AB12". */
	private static int columnIndex(String ref) {
		// Letters are base 26 with no zero digit, 'A' as 1 and 'Z' as 26; "AB12" gives 1*26+2 =
		// 28, minus 1 is 27. The first digit ends the loop.
		int index = 0;
		for (int i = 0; i < ref.length() && Character.isLetter(ref.charAt(i)); i++) {
			index = index * 26 + (Character.toUpperCase(ref.charAt(i)) - 'A' + 1);
		}
		return index - 1;
	}
}
