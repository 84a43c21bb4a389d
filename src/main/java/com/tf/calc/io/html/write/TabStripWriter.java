/*
 * Writes the small HTML page of sheet tabs that sits in a frame beside the sheet pages. The page
 * links back to the main file one directory up, and a script replaces the window location with
 * that file when the page is not loaded in the frame named frTabs. One table cell is written for
 * each page element of kind 3 or 4, using the font name of the book's first cell format and a
 * sheet name taken from a running counter. Only writeHtml is supported; the two setters and
 * writeStream throw.
 */
package com.tf.calc.io.html.write;

import com.tf.ccdoc.CalcBook;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

public class TabStripWriter implements HtmlElement {

    private CalcBook sheet;
    private DocumentInfo pageInfo;

    public TabStripWriter(CalcBook book, DocumentInfo pageInfo) {
        this.sheet = book;
        this.pageInfo = pageInfo;
    }

    /**
     * Kind code of this element itself; writeHtml lists only elements of kind 3 or 4.
     */
    public int getKind() {
        return 6;
    }

    public String getFileName() {
        return "tabstrip.htm";
    }

    /**
     * Tab index and name cannot be set on this element; both setters always throw.
     */
    public void setTabIndex(int tabIndex) {
        throw new IllegalStateException("Not support !");
    }

    public void setName(String name) {
        throw new IllegalStateException("Not support !");
    }

    public void writeHtml(Writer fileWriter) throws IOException {
        fileWriter.write("<html>\n");
        fileWriter.write("<head>\n");
        // The declared charset only holds if the Writer passed in actually encodes with it.
        fileWriter.write("<meta http-equiv=Content-Type content=\"text/html; charset=ks_c_5601-1987\">\n");
        fileWriter.write("<meta name=ProgId content=Excel.Sheet>\n");
        // the main file lies in the parent directory
        fileWriter.write("<link id=Main-File rel=Main-File href=\"../" + pageInfo.getMainFileName() + "\">\n\n");

        fileWriter.write("<script language=\"JavaScript\">\n");
        fileWriter.write("<!--\n");
        fileWriter.write("if (window.name!=\"frTabs\")\n");
        fileWriter.write(" window.location.replace(document.all.item(\"Main-File\").href);\n");
        fileWriter.write("//-->\n");
        fileWriter.write("</script>\n");

        fileWriter.write("<style>\n");
        fileWriter.write("<!--\n");
        fileWriter.write("A {\n");
        fileWriter.write(" text-decoration:none;\n");
        fileWriter.write(" color:#000000;\n");
        fileWriter.write(" font-size:9pt;\n");
        fileWriter.write("}\n");
        fileWriter.write("-->\n");
        fileWriter.write("</style>\n");

        fileWriter.write("</head>\n");
        fileWriter.write("<body topmargin=0 leftmargin=0 bgcolor=\"#808080\">\n");
        fileWriter.write("<table border=0 cellspacing=1>\n");
        fileWriter.write(" <tr>\n");

        List items = pageInfo.getPages();
        // Every tab label uses the font of the first cell format, looked up by its font index in
        // the book's font list.
        com.tf.xcom.ccformat.format.CcFormatCellFormat cellxf =
            (com.tf.xcom.ccformat.format.CcFormatCellFormat) sheet.getCellFormats().get(0);
        com.tf.xcom.ccformat.format.CellFormat xf =
            (com.tf.xcom.ccformat.format.CellFormat) sheet.getFonts().get(cellxf.getFontIndex());

        // Counts written tabs only, so the n-th element of kind 3 or 4 is labelled with the name
        // of sheet n; the page list and the sheet order must line up.
        int sheetIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            HtmlElement elm = (HtmlElement) items.get(i);
            if (elm.getKind() == 3 ||
                    elm.getKind() == 4) {
                fileWriter.write(" <td bgcolor=\"#FFFFFF\" nowrap><b><small><small>&nbsp;<a href=");
                // The file name is used as a relative link, and target frSheet opens it in the
                // sibling frame.
                fileWriter.write('\"' + elm.getFileName() + '\"');
                fileWriter.write(" target=\"frSheet\">");
                fileWriter.write("<font face=\"" + escapeHtml(xf.getFontName()) + "\"");
                fileWriter.write(" color=\"#000000\">" + escapeHtml(sheet.getSheet(sheetIndex++).getName()) + "</font></a>&nbsp;</small></small></b></td>\n");
            }
        }

        fileWriter.write(" </tr>\n");
        fileWriter.write("</table>\n");
        fileWriter.write("</body>\n");
        fileWriter.write("</html>\n");
    }

    /**
     * Output is available only through writeHtml.
     */
    public void writeStream(OutputStream out) throws IOException {
        throw new IOException("Not support !");
    }

    // escapes markup characters so that text is shown literally
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Quotes are escaped because the text lands inside double-quoted attributes as well as
            // element content; for example, A&"B" becomes A&amp;&quot;B&quot;.
            switch (ch) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }
}
