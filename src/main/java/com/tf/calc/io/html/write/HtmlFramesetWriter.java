/*
 * Writes a spreadsheet workbook as a set of HTML pages: one page per sheet or chart sheet, a
 * tab-strip page, and a frameset page that ties them together. The constructor builds one writer
 * per sheet and names its output file. writeDocument then emits the shared styles, the shapes,
 * every sheet page, the tab strip and finally this frameset through the supplied DocumentInfo. The
 * frameset page carries links to the sheet files, an embedded script that rebuilds the frames with
 * a scrollable tab bar when its browser-version check passes, and an XML block listing the sheets.
 * The context field is set only while writeDocument runs, and the frameset output reads both it
 * and the tab strip created there.
 */
package com.tf.calc.io.html.write;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

/**
 * Acts as the root HtmlWritable: its writeDocument drives all the per-sheet writers, while writeTo
 * produces only the frameset page itself.
 */
public class HtmlFramesetWriter implements HtmlWritable{
    
    /**
     * Source workbook; its sheet order fixes both the sheets array and the tab order baked into
     * the script.
     */
    private CalcBook workbook;
    private HtmlStyleWriter resources;
    /**
     * Created anew in each writeDocument call, before this page is written, because writeFrameset
     * links to its file name; it is null until then.
     */
    TabStripWriter tabStrip;
    private ShapeRegistry preprocessor;
    /**
     * Holds one writer per workbook sheet, at the same index as the sheet, either a frame writer
     * or a chart writer.
     */
    private HtmlWritable [] sheets;
    /**
     * Supplies the per-sheet XML writers handed to each sheet writer, and builds the workbook XML
     * block in the page head.
     */
    private WorkbookWriter xmlWriterFactory;
    private int options;
    /**
     * Non-null only while writeDocument runs; the head, the links and the frameset all read it, so
     * writeTo depends on being called inside that window.
     */
    protected DocumentInfo context;
    /**
     * One-based number of the page being written: it starts at 1, follows the sheet loop, and
     * rises once more after the frameset, ending at getPageCount.
     */
    private int progress = 1;
    
    
    public HtmlFramesetWriter(CalcBook workbook, WorkbookWriter xmlWriterFactory, HtmlStyleWriter resources, 
            ShapeRegistry preprocessor, int options){
        this.workbook = workbook;
        this.resources = resources;
        this.preprocessor = preprocessor;
        this.xmlWriterFactory = xmlWriterFactory;
        this.options = options;
        // Sized from getSheetCount, so sheets[i] always pairs with workbook.getSheet(i).
        this.sheets = new HtmlWritable[workbook.getSheetCount()];
        // Separate counters give sheets and charts their own numbering; for example, sheet, chart,
        // sheet yields sheet001.htm, chart001.htm, sheet002.htm.
        int chartIndex = 0;
        int sheetIndex = 0;
        for(int i = 0; i < workbook.getSheetCount(); i++) {
            ActiveSheet sheet = workbook.getSheet(i);
            // type 2 is a chart sheet
            if (sheet.getType() != 2) {
                sheets[i] = new  HtmlFrameWriter(workbook, sheet, xmlWriterFactory.getSheet(i), resources, preprocessor, options);
                sheets[i].setStartIndex(3);
                // Pre-increment makes numbering start at 1; the number is rendered in octal, so
                // the eighth sheet becomes sheet010.htm.
                sheets[i].setTitle("sheet"+toPaddedOctal(++sheetIndex)+".htm");
            }
            else {
                sheets[i] = new ChartHtmlWriter(workbook, sheet,xmlWriterFactory.getSheet(i), resources, preprocessor, options);
                sheets[i].setTitle("chart"+toPaddedOctal(++chartIndex)+".htm");
            }
        }
    }
     
    
    /**
     * Renders value in base 8, left-padded with zeros to at least three digits: 1 gives "001", 8
     * gives "010" and 64 gives "100". From 512 ("1000") on, no padding is added and the string
     * grows past three digits.
     */
    private String toPaddedOctal(int value){
        String octal = Integer.toOctalString(value);
        if (octal.length() < 3){
            StringBuffer padded = new StringBuffer();
            // Appends exactly 3 minus length zeros, e.g. one zero in front of the two-digit "10".
            for (int i=0; i < 3 - octal.length(); i++){
                padded.append('0');
            }
            padded.append(octal);
            return padded.toString();
        }
        else
            return octal;
    }
    
    // Makes a sheet name safe inside a JavaScript string that is later written as HTML.
    private static String escapeSheetName(Object name) {
        // String.valueOf turns a null name into the text "null" rather than failing.
        String text = String.valueOf(name);
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // HTML-special characters become entities so the name shows as text once the tab
            // script writes it into markup; a backslash is doubled so it survives the JavaScript
            // string literal. For example, A&B\C is written as A&amp;B\\C, which the script reads
            // as A&amp;B\C and the tab shows as A&B\C.
            switch (ch) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\\':
                    escaped.append("\\\\");
                    break;
                default:
                    escaped.append(ch);
            }
        }
        return escaped.toString();
    }
    
    /**
     * Writes the whole frameset page: the root element with its namespace declarations, then the
     * head with links and script, then the static frameset.
     */
    private void writeHtml(Writer writer) throws IOException {
        writer.write("<html  xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n\t");
        writer.write(" xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n\t");
        writer.write(" xmlns=\"http://www.w3.org/TR/REC-html40\">\n");
        writeHead(writer);
        writeFrameset(writer);
        writer.write("</html>");
    }
    
    
    private void writeHead(Writer writer) throws IOException {
        writer.write("<head>\n");
        writer.write("<meta name=\"Excel Workbook Frameset\">\n");
        writer.write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
        writer.write("<meta name=ProgId content=Excel.Sheet>\n");
        // The File-List link resolves the file-list name against the base path from the context.
        writer.write("<link rel=File-List href=\"" + context.getBasePath() + context.getFileListName() +"\">\n");
        // The sheet links and the tab script sit in the same conditional block keyed on
        // supportTabStrip, and the script looks those links up by id, so the two must stay
        // together.
        writer.write("<![if !supportTabStrip]>\n");
        writeLinks(writer);
        writeScript(writer);
        writer.write("<![endif]>\n");
        // The workbook XML is wrapped in a conditional comment, so browsers that ignore the
        // condition treat it as a comment and don't render it.
        writer.write("<!--[if gte mso 9]><xml>\n");
        // Passes the names reported by each sheet writer, in sheet order.
        writer.write(xmlWriterFactory.buildWorkbookWithSheets(context, getSheetNames()));
        writer.write("</xml><![endif]-->\n");

        writer.write("</head>\n");
    }
    
    /**
     * Collects getName from each sheet writer by index; the result has one entry per workbook
     * sheet, chart sheets included.
     */
    private String [] getSheetNames() {
        String [] result = new String[sheets.length];
        for (int i=0; i<result.length; i++) {
            result[i] = sheets[i].getName();
        }
        return result;
    }
    
    
    /**
     * Emits one shLink element for each content of type 3 or 4, in the order DocumentInfo lists
     * them. The script indexes document.all.item("shLink") by sheet number, so this order is what
     * maps tab i to its page.
     */
    private void writeLinks(Writer writer) throws IOException {
        List contents = context.getContents();
        for (int i=0; i < contents.size(); i++ ) {
            HtmlElement content = (HtmlElement)contents.get(i);
            if (content.getType() == 3 || content.getType() == 4) {
                writer.write("<link id=\"shLink\" href=\"" + context.getBasePath()+ content.getFileName() + "\">\n");
            }
        }
        writer.write("\n");
        // The final link without an href comes after every sheet link, so it never shifts the
        // sheet indexes the script uses.
        writer.write("<link id=\"shLink\">\n");
    }
    
    /**
     * Generates the tab-bar script; the sheet count, names and active index are baked in at write
     * time from the workbook.
     */
    private void writeScript(Writer writer) throws IOException {
        writer.write("<script language=\"JavaScript\">\n");
        writer.write("<!--\n");
        // c_lTabs is the full sheet count, chart sheets included, and it sizes every per-tab array
        // and loop below.
        writer.write(" var c_lTabs=" + workbook.getSheetCount() + ";\n");
        writer.write("\n");
        writer.write(" var c_rgszSh=new Array(c_lTabs);\n");
        for(int i=0; i< workbook.getSheetCount(); i++){
            // Each name goes through escapeSheetName because it sits inside a double-quoted script
            // string and is later written into the tab HTML.
            writer.write(" c_rgszSh["+ i + "] = \"" + escapeSheetName(workbook.getSheet(i).getName()) + "\";\n");
        }
        writer.write("\n");
        // Palette of system color names used by index: 0 active tab, 1 inactive tab, 2 borders, 3
        // link text, 4 bar background, 5 tab hover, 6 scroll arrows, 7 scroll arrow hover.
        writer.write(" var c_rgszClr=new Array(8);\n");
        writer.write(" c_rgszClr[0]=\"window\";\n");
        writer.write(" c_rgszClr[1]=\"buttonface\";\n");
        writer.write(" c_rgszClr[2]=\"windowframe\";\n");
        writer.write(" c_rgszClr[3]=\"windowtext\";\n");
        writer.write(" c_rgszClr[4]=\"threedlightshadow\";\n");
        writer.write(" c_rgszClr[5]=\"threedhighlight\";\n");
        writer.write(" c_rgszClr[6]=\"threeddarkshadow\";\n");
        writer.write(" c_rgszClr[7]=\"threedshadow\";\n");
        writer.write("\n");
        // g_iShCur starts undefined, so the first fnSetActiveSheet call always differs from it,
        // and fnSetTabProps skips the undefined index through its iTab>=0 test.
        writer.write(" var g_iShCur;\n");
        // g_rglTabX[i] holds where tab i-1 ends, less 6 px, with entry 0 at 0; fnInit fills it and
        // the scroll functions read it.
        writer.write(" var g_rglTabX=new Array(c_lTabs);\n");
        writer.write("\n");
        // Returns the major version parsed from the user agent, five characters past the marker up
        // to the next dot (a marker followed by " 6.0" gives 6), and returns 0 when the marker is
        // absent or the platform is not Win32.
        writer.write("function fnGetIEVer() {\n");
        writer.write(" var ua=window.navigator.userAgent\n");
        writer.write(" var msie=ua.indexOf(\"MSIE\")\n");
        writer.write(" if (msie>0 && window.navigator.platform==\"Win32\")\n");
        writer.write("  return parseInt(ua.substring(msie+5,ua.indexOf(\".\", msie)));\n");
        writer.write(" else\n");
        writer.write("  return 0;\n");
        writer.write("}\n");
        writer.write("\n");
        // Replaces the whole document with two rows: the active sheet page above an 18 px bar,
        // split into a 54 px scroll-button frame and the tab frame. The active sheet's index is
        // written in at generation time to pick its shLink href, and the tab strip is built right
        // after.
        writer.write("function fnBuildFrameset() {\n");
        writer.write("  var szHTML=\"<frameset rows=\\\"*,18\\\" border=0 width=0 frameborder=no framespacing=0>\"+\n");
        writer.write("  \"<frame src=\\\"\"+document.all.item(\"shLink\")["+ workbook.getActiveSheetIndex()+"].href+\"\\\" name=\\\"frSheet\\\" noresize>\"+\n");
        writer.write("  \"<frameset cols=\\\"54,*\\\" border=0 width=0 frameborder=no framespacing=0>\"+\n");
        writer.write("  \"<frame src=\\\"\\\" name=\\\"frScroll\\\" marginwidth=0 marginheight=0 scrolling=no>\"+\n");
        writer.write("  \"<frame src=\\\"\\\" name=\\\"frTabs\\\" marginwidth=0 marginheight=0 scrolling=no>\"+\n");
        writer.write("  \"</frameset></frameset><plaintext>\";\n");
        writer.write("\n");
        writer.write(" with (document) {\n");
        writer.write("  open(\"text/html\",\"replace\");\n");
        writer.write("  write(szHTML);\n");
        writer.write("  close();\n");
        writer.write(" }\n");
        writer.write("\n");
        writer.write(" fnBuildTabStrip();\n");
        writer.write("}\n");
        writer.write("\n");
        // Writes the scroll buttons into frScroll, then builds a six-row tab table in frTabs with
        // (c_lTabs+1)*2 columns. Each tab takes an odd column behind a thin border column, so with
        // 3 sheets there are 8 columns and tab 2 sits in column 5, matching fnTabToCol.
        writer.write("function fnBuildTabStrip() {\n");
        writer.write(" var szHTML=\n");
        writer.write("  \"<html><head><style>.clScroll {font:8pt Courier New;color:\"+c_rgszClr[6]+\";cursor:default;line-height:10pt;}\"+\n");
        writer.write("  \".clScroll2 {font:10pt Arial;color:\"+c_rgszClr[6]+\";cursor:default;line-height:11pt;}</style></head>\"+\n");
        writer.write("  \"<body onclick=\\\"event.returnValue=false;\\\" ondragstart=\\\"event.returnValue=false;\\\" onselectstart=\\\"event.returnValue=false;\\\" bgcolor=\"+c_rgszClr[4]+\" topmargin=0 leftmargin=0><table cellpadding=0 cellspacing=0 width=100%>\"+\n");
        writer.write("  \"<tr><td colspan=6 height=1 bgcolor=\"+c_rgszClr[2]+\"></td></tr>\"+\n");
        writer.write("  \"<tr><td style=\\\"font:1pt\\\">&nbsp;<td>\"+\n");
        // The tdScroll cells are indexed 0 to 3 from left to right for hover coloring, while the
        // scroll argument is 0 for left and 1 for right.
        writer.write("  \"<td valign=top id=tdScroll class=\\\"clScroll\\\" onclick=\\\"parent.fnFastScrollTabs(0);\\\" onmouseover=\\\"parent.fnMouseOverScroll(0);\\\" onmouseout=\\\"parent.fnMouseOutScroll(0);\\\"><a>&#171;</a></td>\"+\n");
        writer.write("  \"<td valign=top id=tdScroll class=\\\"clScroll2\\\" onclick=\\\"parent.fnScrollTabs(0);\\\" ondblclick=\\\"parent.fnScrollTabs(0);\\\" onmouseover=\\\"parent.fnMouseOverScroll(1);\\\" onmouseout=\\\"parent.fnMouseOutScroll(1);\\\"><a>&lt</a></td>\"+\n");
        writer.write("  \"<td valign=top id=tdScroll class=\\\"clScroll2\\\" onclick=\\\"parent.fnScrollTabs(1);\\\" ondblclick=\\\"parent.fnScrollTabs(1);\\\" onmouseover=\\\"parent.fnMouseOverScroll(2);\\\" onmouseout=\\\"parent.fnMouseOutScroll(2);\\\"><a>&gt</a></td>\"+\n");
        writer.write("  \"<td valign=top id=tdScroll class=\\\"clScroll\\\" onclick=\\\"parent.fnFastScrollTabs(1);\\\" onmouseover=\\\"parent.fnMouseOverScroll(3);\\\" onmouseout=\\\"parent.fnMouseOutScroll(3);\\\"><a>&#187;</a></td>\"+\n");
        writer.write("  \"<td style=\\\"font:1pt\\\">&nbsp;<td></tr></table></body></html>\";\n");
        writer.write("\n");
        writer.write(" with (frames['frScroll'].document) {\n");
        writer.write("  open(\"text/html\",\"replace\");\n");
        writer.write("  write(szHTML);\n");
        writer.write("  close();\n");
        writer.write(" }\n");
        writer.write("\n");
        writer.write(" szHTML =\n");
        writer.write("  \"<html><head>\"+\n");
        writer.write("  \"<style>A:link,A:visited,A:active {text-decoration:none;\"+\"color:\"+c_rgszClr[3]+\";}\"+\n");
        writer.write("  \".clTab {cursor:hand;background:\"+c_rgszClr[1]+\";font:9pt 굴림;padding-left:3px;padding-right:3px;text-align:center;}\"+\n");
        writer.write("  \".clBorder {background:\"+c_rgszClr[2]+\";font:1pt;}\"+\n");
        writer.write("  \"</style></head><body onload=\\\"parent.fnInit();\\\" onselectstart=\\\"event.returnValue=false;\\\" ondragstart=\\\"event.returnValue=false;\\\" bgcolor=\"+c_rgszClr[4]+\n");
        writer.write("  \" topmargin=0 leftmargin=0><table id=tbTabs cellpadding=0 cellspacing=0>\";\n");
        writer.write("\n");
        // One border column and one content column per tab, plus one more pair for the closing
        // border cell and the filler cell.
        writer.write(" var iCellCount=(c_lTabs+1)*2;\n");
        writer.write("\n");
        writer.write(" var i;\n");
        writer.write(" for (i=0;i<iCellCount;i+=2)\n");
        writer.write("  szHTML+=\"<col width=1><col>\";\n");
        writer.write("\n");
        writer.write(" var iRow;\n");
        writer.write(" for (iRow=0;iRow<6;iRow++) {\n");
        writer.write("\n");
        writer.write("  szHTML+=\"<tr>\";\n");
        writer.write("\n");
        writer.write("  if (iRow==5)\n");
        writer.write("   szHTML+=\"<td colspan=\"+iCellCount+\"></td>\";\n");
        writer.write("  else {\n");
        writer.write("   if (iRow==0) {\n");
        writer.write("    for(i=0;i<iCellCount;i++)\n");
        writer.write("     szHTML+=\"<td height=1 class=\\\"clBorder\\\"></td>\";\n");
        writer.write("   } else if (iRow==1) {\n");
        writer.write("    for(i=0;i<c_lTabs;i++) {\n");
        writer.write("     szHTML+=\"<td height=1 nowrap class=\\\"clBorder\\\">&nbsp;</td>\";\n");
        writer.write("     szHTML+=\n");
        writer.write("      \"<td id=tdTab height=1 nowrap class=\\\"clTab\\\" onmouseover=\\\"parent.fnMouseOverTab(\"+i+\");\\\" onmouseout=\\\"parent.fnMouseOutTab(\"+i+\");\\\">\"+\n");
        // The href comes from shLink[i], so the i-th tab opens the i-th link written by
        // writeLinks, inside the frSheet frame.
        writer.write("      \"<a href=\\\"\"+document.all.item(\"shLink\")[i].href+\"\\\" target=\\\"frSheet\\\" id=aTab>&nbsp;\"+c_rgszSh[i]+\"&nbsp;</a></td>\";\n");
        writer.write("    }\n");
        writer.write("    szHTML+=\"<td id=tdTab height=1 nowrap class=\\\"clBorder\\\"><a id=aTab>&nbsp;</a></td><td width=100%></td>\";\n");
        writer.write("   } else if (iRow==2) {\n");
        writer.write("    for (i=0;i<c_lTabs;i++)\n");
        writer.write("     szHTML+=\"<td height=1></td><td height=1 class=\\\"clBorder\\\"></td>\";\n");
        writer.write("    szHTML+=\"<td height=1></td><td height=1></td>\";\n");
        writer.write("   } else if (iRow==3) {\n");
        writer.write("    for (i=0;i<iCellCount;i++)\n");
        writer.write("     szHTML+=\"<td height=1></td>\";\n");
        writer.write("   } else if (iRow==4) {\n");
        writer.write("    for (i=0;i<c_lTabs;i++)\n");
        writer.write("     szHTML+=\"<td height=1 width=1></td><td height=1></td>\";\n");
        writer.write("    szHTML+=\"<td height=1 width=1></td><td></td>\";\n");
        writer.write("   }\n");
        writer.write("  }\n");
        writer.write("  szHTML+=\"</tr>\";\n");
        writer.write(" }\n");
        writer.write("\n");
        writer.write(" szHTML+=\"</table></body></html>\";\n");
        writer.write(" with (frames['frTabs'].document) {\n");
        writer.write("  open(\"text/html\",\"replace\");\n");
        writer.write("  charset=document.charset;\n");
        writer.write("  write(szHTML);\n");
        writer.write("  close();\n");
        writer.write(" }\n");
        writer.write("}\n");
        writer.write("\n");
        // Runs from the tab body's onload, once the table exists; it reads row 1 cells so that
        // g_rglTabX[i] is the right edge of tab i-1 minus 6.
        writer.write("function fnInit() {\n");
        writer.write(" g_rglTabX[0]=0;\n");
        writer.write(" var i;\n");
        writer.write(" for (i=1;i<=c_lTabs;i++)\n");
        writer.write("  with (frames['frTabs'].document.all.tbTabs.rows[1].cells[fnTabToCol(i-1)])\n");
        writer.write("   g_rglTabX[i]=offsetLeft+offsetWidth-6;\n");
        writer.write("}\n");
        writer.write("\n");
        writer.write("function fnTabToCol(iTab) {\n");
        writer.write(" return 2*iTab+1;\n");
        writer.write("}\n");
        writer.write("\n");
        // For fDir 0, when scrolled, returns the tab just before the first boundary at or past
        // scrollLeft. For fDir 1, while the last tab still ends beyond the visible width, returns
        // the first tab whose boundary lies right of scrollLeft. Otherwise it returns -1.
        writer.write("function fnNextTab(fDir) {\n");
        writer.write(" var iNextTab=-1;\n");
        writer.write(" var i;\n");
        writer.write("\n");
        writer.write(" with (frames['frTabs'].document.body) {\n");
        writer.write("  if (fDir==0) {\n");
        writer.write("   if (scrollLeft>0) {\n");
        writer.write("    for (i=0;i<c_lTabs&&g_rglTabX[i]<scrollLeft;i++);\n");
        writer.write("    if (i<c_lTabs)\n");
        writer.write("     iNextTab=i-1;\n");
        writer.write("   }\n");
        writer.write("  } else {\n");
        writer.write("   if (g_rglTabX[c_lTabs]+6>offsetWidth+scrollLeft) {\n");
        writer.write("    for (i=0;i<c_lTabs&&g_rglTabX[i]<=scrollLeft;i++);\n");
        writer.write("    if (i<c_lTabs)\n");
        writer.write("     iNextTab=i;\n");
        writer.write("   }\n");
        writer.write("  }\n");
        writer.write(" }\n");
        writer.write(" return iNextTab;\n");
        writer.write("}\n");
        writer.write("\n");
        // Scrolls frTabs so the chosen boundary sits at the left edge, and reports whether any
        // move happened.
        writer.write("function fnScrollTabs(fDir) {\n");
        writer.write(" var iNextTab=fnNextTab(fDir);\n");
        writer.write("\n");
        writer.write(" if (iNextTab>=0) {\n");
        writer.write("  frames['frTabs'].scroll(g_rglTabX[iNextTab],0);\n");
        writer.write("  return true;\n");
        writer.write(" } else\n");
        writer.write("  return false;\n");
        writer.write("}\n");
        writer.write("\n");
        // With more than 16 tabs it jumps straight to the first tab or to the last tab's boundary.
        // Otherwise it repeats single steps every 5 ms until fnScrollTabs returns false, which
        // compares as not greater than 0.
        writer.write("function fnFastScrollTabs(fDir) {\n");
        writer.write(" if (c_lTabs>16)\n");
        writer.write("  frames['frTabs'].scroll(g_rglTabX[fDir?c_lTabs-1:0],0);\n");
        writer.write(" else\n");
        writer.write("  if (fnScrollTabs(fDir)>0) window.setTimeout(\"fnFastScrollTabs(\"+fDir+\");\",5);\n");
        writer.write("}\n");
        writer.write("\n");
        // Recolors the tab's column and its two neighbours in rows 0 to 4: an active tab gets the
        // window color with border-colored sides, an inactive one the button face. It then sets
        // the link cursor; a negative or undefined iTab changes nothing.
        writer.write("function fnSetTabProps(iTab,fActive) {\n");
        writer.write(" var iCol=fnTabToCol(iTab);\n");
        writer.write(" var i;\n");
        writer.write("\n");
        writer.write(" if (iTab>=0) {\n");
        writer.write("  with (frames['frTabs'].document.all) {\n");
        writer.write("   with (tbTabs) {\n");
        writer.write("    for (i=0;i<=4;i++) {\n");
        writer.write("     with (rows[i]) {\n");
        writer.write("      if (i==0)\n");
        writer.write("       cells[iCol].style.background=c_rgszClr[fActive?0:2];\n");
        writer.write("      else if (i>0 && i<4) {\n");
        writer.write("       if (fActive) {\n");
        writer.write("        cells[iCol-1].style.background=c_rgszClr[2];\n");
        writer.write("        cells[iCol].style.background=c_rgszClr[0];\n");
        writer.write("        cells[iCol+1].style.background=c_rgszClr[2];\n");
        writer.write("       } else {\n");
        writer.write("        if (i==1) {\n");
        writer.write("         cells[iCol-1].style.background=c_rgszClr[2];\n");
        writer.write("         cells[iCol].style.background=c_rgszClr[1];\n");
        writer.write("         cells[iCol+1].style.background=c_rgszClr[2];\n");
        writer.write("        } else {\n");
        writer.write("         cells[iCol-1].style.background=c_rgszClr[4];\n");
        writer.write("         cells[iCol].style.background=c_rgszClr[(i==2)?2:4];\n");
        writer.write("         cells[iCol+1].style.background=c_rgszClr[4];\n");
        writer.write("        }\n");
        writer.write("       }\n");
        writer.write("      } else\n");
        writer.write("       cells[iCol].style.background=c_rgszClr[fActive?2:4];\n");
        writer.write("     }\n");
        writer.write("    }\n");
        writer.write("   }\n");
        writer.write("   with (aTab[iTab].style) {\n");
        writer.write("    cursor=(fActive?\"default\":\"hand\");\n");
        writer.write("    color=c_rgszClr[3];\n");
        writer.write("   }\n");
        writer.write("  }\n");
        writer.write(" }\n");
        writer.write("}\n");
        writer.write("\n");
        // iCtl is the cell's position among the four tdScroll cells, 0 to 3.
        writer.write("function fnMouseOverScroll(iCtl) {\n");
        writer.write(" frames['frScroll'].document.all.tdScroll[iCtl].style.color=c_rgszClr[7];\n");
        writer.write("}\n");
        writer.write("\n");
        writer.write("function fnMouseOutScroll(iCtl) {\n");
        writer.write(" frames['frScroll'].document.all.tdScroll[iCtl].style.color=c_rgszClr[6];\n");
        writer.write("}\n");
        writer.write("\n");
        // The hover color is skipped for the current tab, so its active coloring stays.
        writer.write("function fnMouseOverTab(iTab) {\n");
        writer.write(" if (iTab!=g_iShCur) {\n");
        writer.write("  var iCol=fnTabToCol(iTab);\n");
        writer.write("  with (frames['frTabs'].document.all) {\t\n");
        writer.write("   tdTab[iTab].style.background=c_rgszClr[5];\n");
        writer.write("  }\n");
        writer.write(" }\n");
        writer.write("}\n");
        writer.write("\n");
        // Restores the inactive color only when the pointer truly leaves the tab, not when it
        // moves between the cell and its own link; moving onto no element also counts as leaving.
        writer.write("function fnMouseOutTab(iTab) {\n");
        writer.write(" if (iTab>=0) {\n");
        writer.write("  var elFrom=frames['frTabs'].event.srcElement;\n");
        writer.write("  var elTo=frames['frTabs'].event.toElement;\n");
        writer.write("\n");
        writer.write("  if ((!elTo) ||\n");
        writer.write("   (elFrom.tagName==elTo.tagName) ||\n");
        writer.write("   (elTo.tagName==\"A\" && elTo.parentElement!=elFrom) ||\n");
        writer.write("   (elFrom.tagName==\"A\" && elFrom.parentElement!=elTo)) {\n");
        writer.write("\n");
        writer.write("   if (iTab!=g_iShCur) {\n");
        writer.write("    with (frames['frTabs'].document.all) {\n");
        writer.write("     tdTab[iTab].style.background=c_rgszClr[1];\n");
        writer.write("    }\n");
        writer.write("   }\n");
        writer.write("  }\n");
        writer.write(" }\n");
        writer.write("}\n");
        writer.write("\n");
        // Unmarks the previous tab, marks the new one and records it; a repeat call with the same
        // index does nothing.
        writer.write("function fnSetActiveSheet(iSh) {\n");
        writer.write(" if (iSh!=g_iShCur) {\n");
        writer.write("  fnSetTabProps(g_iShCur,false);\n");
        writer.write("  fnSetTabProps(iSh,true);\n");
        writer.write("  g_iShCur=iSh;\n");
        writer.write(" }\n");
        writer.write("}\n");
        writer.write("\n");
        // The version is kept on window, and the frameset is rebuilt only at 4 or above; otherwise
        // the static frameset from writeFrameset stays in place.
        writer.write(" window.g_iIEVer=fnGetIEVer();\n");
        writer.write(" if (window.g_iIEVer>=4)\n");
        writer.write("  fnBuildFrameset();\n");
        writer.write("//-->\n");
        writer.write("</script>\n");
        writer.write("\n");
    }

    /**
     * Static layout: the active sheet's page above a 39 px frame holding the TabStripWriter page,
     * with a noframes message for browsers lacking frames. tabStrip and context must already be
     * set by writeDocument.
     */
    private void writeFrameset(Writer writer) throws IOException {
      int activeIndex = workbook.getActiveSheetIndex();
      writer.write("<frameset rows=\"*,39\" border=0 width=0 frameborder=no framespacing=0>\n");
      // Uses the name reported by the active sheet's writer under the base path, so the active
      // index must be a valid sheet index.
      writer.write(" <frame src=\""+ context.getBasePath()+ sheets[activeIndex].getName() +"\" name=\"frSheet\">\n");
      writer.write(" <frame src=\"" + context.getBasePath() + tabStrip.getFileName() 
              + "\" name=\"frTabs\" marginwidth=0 marginheight=0>\n");
      writer.write(" <noframes>\n");
      writer.write("  <body>\n");
      writer.write("   <p>이 페이지에는 프레임이 있지만 사용 중인 브라우저에서 프레임을 지원하지 않습니다.</p>\n");
      writer.write("  </body>\n");
      writer.write(" </noframes>\n");
      writer.write("</frameset>\n");
    }
    
    
    
    public void writeDocument(DocumentInfo context) throws IOException {
        try {
            // Stored first, since the head, links and frameset read this field when this page is
            // written below.
            this.context = context;

            // Generates the style data.
            context.writePart(resources);

            // Shapes for the whole workbook are written before any sheet page.
            preprocessor.writeAll(workbook, context);

            // Generates the sheet data.
            for(int i=0; i < sheets.length; i++) {
                // progress follows the sheet being written, e.g. 1 while the first sheet is
                // written.
                progress = i + 1;
                sheets[i].writeDocument(context);
            }

            // Created just before this page is written, because writeFrameset reads its file name.
            tabStrip = new TabStripWriter(workbook, context);
            context.writePart(tabStrip);
            // This frameset goes last, after the tab strip it links to.
            context.writePart(this);
            // With n sheets, progress now reaches n+1, equal to getPageCount.
            progress++;
            
            // Exceptions from finish are caught and dropped here, so they never reach the caller,
            // and the finally block still runs.
            try {
                context.finish(context);
            } catch(Exception ex) {}
        } finally {
            // Cleared on every exit, including failures, so the context is held only for the
            // length of this call.
            this.context = null;
        }
    }

    public int getKind() {
        return 5;
    }

    /**
     * The frameset page reports no name of its own, so getName throws.
     */
    public String getName() {
        throw new IllegalStateException("Not support  !");
    }

    /**
     * Relies on context and tabStrip having been set by writeDocument.
     */
    public void writeTo(Writer writer) throws IOException {
        writeHtml(writer);
    }

    public void writeToStream(OutputStream stream) throws IOException{
        throw new IOException("Not support !");
    }

    public void setStartIndex(int startIndex) {
        throw new IllegalStateException("Not support !");
    }

    public void setTitle(String title) {
        throw new IllegalStateException("Not support !");
    }

    /**
     * One page per sheet plus one for the frameset, so 3 sheets give 4; when there is no sheets
     * array it returns 1.
     */
    public int getPageCount() {
        return sheets == null ? 1 : sheets.length + 1;
    }

    public int getNestingLevel() {
        return 0;
    }

    public int getProgress() {
        return progress;
    }

}
