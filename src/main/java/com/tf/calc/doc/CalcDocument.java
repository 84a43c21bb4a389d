package com.tf.calc.doc;

import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.dlgs.DlgOptions;
import com.tf.calc.edit.CellChange;
import com.tf.calc.edit.FillBlockEdit;
import com.tf.calc.edit.FillSeries;
import com.tf.calc.edit.FormulaRefUpdater;
import com.tf.calc.formula.FormulaParser;
import com.tf.calc.formula.FormulaParser2;
import com.tf.calc.formula.FormulaShifter;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calc.ui.UiResources;
import com.tf.calc.util.SortableVector;
import com.tf.calcedit.doc.CalcEditDocument;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.ColumnInfo;
import com.tf.ccdoc.ColumnInfoList;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.DialogHost;
import com.tf.ccdoc.FrameContent;
import com.tf.ccdoc.GraphicFrame;
import com.tf.ccdoc.NameRecord;
import com.tf.ccdoc.RangeCollector;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.RegionList;
import com.tf.ccdoc.RowData;
import com.tf.ccdoc.SheetHost;
import com.tf.chartview.Chart;
import com.tf.chartview.model.doc.ChartDocument;
import com.tf.common.debug.DebugFlags;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.IShapeList;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.StyleSet;
import com.tf.xcom.ccutil.CellValueContext;
import com.tf.xcom.ccutil.NumericValue;

/**
  * The CalcDocument class is the <I>model</I> of a spreadsheet document. It holds the sheets,
  * the defined names and the styles that are shared between all sheets.
 */
public class CalcDocument extends CalcEditDocument implements SheetHost, CellValueContext
{
    /* options used for dialogs etc. */
    private DlgOptions dialogSettings = new DlgOptions();

    /* parser for formulas */
    private FormulaParser2 formulaManager;

    /* editor for formulas and miscellaneous frequently used changes */
    private FormulaRefUpdater editor;

    /* next unique default name */
    private int sheetNameIndex;
    private int defaultNameIndex;
    
	private FillSeries editData;
	/**
	 * Scratch object for the cell-reference test in parseSheetReference; as a transient field it
	 * is not serialized.
	 */
	private transient CcDocumentRowRange numberParser = new CcDocumentRowRange();

    
    private boolean modified;

    /**
     * Default names are this prefix followed by defaultNameIndex.
     */
    private static final String sheetNamePrefix = UiResources.getChartObjectName();

    public CalcDocument()
    {
    	// The parser is made here, but the editor only in initialize(), so getEditor() returns
    	// null until initialize() has run.
    	formulaManager = new FormulaParser2( this );
    }

    public final FormulaParser2 getFormulaParser()
    {
        return formulaManager;
    }
  /**
   * Initializes the document: resets the fill series data, creates the formula editor and
   * resets the counters used for new sheet names and default names.
   */
    public final void initialize()
    {
        super.initialize();
        // The editor and the name counters are set up after the base class has initialized.
        resetEditData();
        editor = new FormulaRefUpdater( this );
        setSheetNameIndex( 4 );
        setDefaultNameIndex( 1 );
    }
    
    /** Creates the given number of empty sheets. **/
    public void createSheets( int sheetCount )
    {
        setSheets( new SheetDocument[sheetCount] );
        for( int i = 0; i < getSheets().length; i++ )
        {
            setSheet( i, new SheetDocument( this, i ) );
        }
    }
    
    /** In order to set StyleSet for this document, please override this method. **/
	protected void initStyleSet() {
		styleSet = new StyleSet();
    }

  /**
    * Returns the current formula editor, for use by objects at the sheet/document level.
    * @return FormulaRefUpdater
    *
    */
    public final FormulaRefUpdater getEditor()
    {
        return editor;
    }

  /**
    * This method copies the cells as well as the column, region and sheet settings from one sheet to another.
    * @param from The sheet to copy from.
    * @param to The sheet to copy to.
    *
    */
    public final void copySheetContents( SheetDocument from, SheetDocument to )
    {
        int startRow = from.getFirstRow();
        int endRow = from.getLastRow();
        for( int i = startRow; i <= endRow; i++ )
        {
            CellStore src = (CellStore)from.getRow( i );
            if( src != null )
            {
                CellStore dst = (CellStore)src.clone();
                to.setRow( i, dst );
                for( int k = dst.getColumnRange().getFirst(); k <= dst.getColumnRange().getLast(); k++ )
                {
                    // Each copied formula cell is given its new position and sheet, then
                    // registered on the target. An edit failure is printed only in debug mode, and
                    // copying goes on.
                    if( to.isFormula( i, k ) )
                    {
                        CalcCell cell = (CalcCell)dst.getCell( k );
                        cell.setRow( i );
                        cell.setColumn( k );
                        cell.setSheetIndex( to.getIndex() );
                        try
                        {
                            to.addFormulaCell( cell, true );
                        }
                        catch( EditException ee )
                        {
                            if( DebugFlags.DEBUG ) ee.printStackTrace();
                        }
                    }
                }
            }
        }

        to.getColumnInfos().setDefaultWidth( from.getColumnInfos().getDefaultWidth() );
        to.setDefaultRowHeight( from.getDefaultRowHeight() );
        to.setColumnInfos( (ColumnInfoList)from.getColumnInfos().clone() );
        to.setLastColumn( from.getLastColumn() );
        // The target's merged regions are cleared first, so it ends up with exactly the source's
        // regions.
        to.getMergedRegions().clear();
        to.getMergedRegions().setAll( from.getMergedRegions().toArray() );
        to.setFirstUsedRow( from.getFirstUsedRow() );
        to.setFirstUsedColumn( from.getFirstUsedColumn() );
    }

  /**
    * Duplicates the current sheet, inserting the new sheet at the given index.
    * @param newIndex The location of the duplicated sheet.
    *
    */
    public final void duplicateSheet( int newIndex ) throws EditException
    {
        int oldIndex = getActiveSheetIndex();
        SheetDocument from = (SheetDocument)getSheet( oldIndex );

        String newName = makeUniqueName( from.getName() );

        // a chart sheet (type 2) gets a copy of its chart
        if( from.getSheetType() == 2 )
        {
            insertSheet( newIndex, newName );
            ActiveSheet sheet = getSheet( newIndex );
            sheet.setSheetType( (byte)2 );
			// The new chart is built on a clone of the source chart's document, not on the source
			// chart document itself.
			SeriesFormulaChart chart = new SeriesFormulaChart((ChartDocument) from.getMainChart()
					.getChartDocument().clone(), sheet);
            sheet.addChart( chart );
            sheet.setMainChart( chart );
            getSheet( newIndex ).setProperties( from.getProperties().copyFor( getSheet( newIndex ) ) );
            return;
        }

        insertSheet( newIndex, newName );

        // Inserting at or before the source shifts the source one place right. For example,
        // copying sheet 2 to index 0 leaves the source at 3.
        if( newIndex <= oldIndex )
        {
            oldIndex = oldIndex+1;
        }

        SheetDocument to = (SheetDocument)getSheet( newIndex );

        int startRow = from.getFirstRow();
        int endRow = from.getLastRow();
        for( int rowi = startRow; rowi <= endRow; rowi++ )
        {
            CellStore src = (CellStore)from.getRow( rowi );
            if( src != null )
            {
                CellStore dst = (CellStore)src.clone();
                to.setRow( rowi, dst );
                for( int coli = dst.getColumnRange().getFirst(); coli <= dst.getColumnRange().getLast(); coli++ )
                {
                    NumericValue nval = dst.getCell( coli );
                    if( nval.isFormula() )
                    {
                        CalcCell cell = (CalcCell)nval;
                        byte[] formula = cell.getFormula();

						cell.setSheetIndex( newIndex );

                        // Cells of a range formula are copied only from the range's top-left cell.
                        // There the range is cloned and added to the new sheet once, and the other
                        // cells of the range are skipped.
                        RangeFormula r = from.getRangeFormulas().getAt( rowi, coli );
                        if( null != r )
                        {
                            if( r.getRange().getFirstRow() == rowi && r.getRange().getFirstColumn() == coli )
                            {
                                RangeFormula r2 = (RangeFormula)r.clone();
                                to.getRangeFormulas().add( r2 );
                                recalcFormula( newIndex, oldIndex, cell, r2.getFormula());
                            }
                        }
						else
						{
                            recalcFormula( newIndex, oldIndex, cell, formula );
						}
                    }
                }
            }
        }

        to.setDefaultRowHeight( from.getDefaultRowHeight() );
        to.setPanes( from.getPanes() );
        RangeList mergedRanges = (RangeList)from.getSelection().clone();
        mergedRanges.setSheetIndex( newIndex );
        to.setSelection( mergedRanges );
        to.setZoom( from.getZoom() );
        to.setViewMode( from.getViewMode() );
        to.setGridlineColor( from.getGridlineColor() );
        to.setDisplayFlags( from.getDisplayFlags() );
        to.setPageSetup( from.getPageSetup() );
        to.setColumnInfos( (ColumnInfoList)from.getColumnInfos().clone() );
        
        // copy the shapes that have no comment record
		int itemCount = from.getShapes().size();
		IShapeList list = from.getShapes();
		IShapeList listP = to.getShapes();
		for (int i = 0; i < itemCount; i++) {
			DrawingObject drawingObject = list.get(i);
			// The first pass copies only shapes without a comment record. Commented shapes are
			// copied in the second pass below, together with a new record.
			if( from.getCommentRecords().find( drawingObject ) == null )
			{
				DrawingObject drawingObjectClone = drawingObject.copy();
				// Each copy gets a fresh id from the target sheet's counter, so ids on the target
				// stay distinct.
				to.incrementShapeId();
				drawingObjectClone.setShapeId(to.getShapeId());
				drawingObjectClone.setContainer( to );
				if ( drawingObjectClone instanceof GraphicFrame )
				{
					FrameContent grFrame = ((GraphicFrame)drawingObjectClone).getContent();
					if ( grFrame instanceof Chart )
					{
						SeriesFormulaChart cb = (SeriesFormulaChart)grFrame;
						to.removeChart( (Chart)cb );
						int oldSheetIdx = from.getIndex();
						int newSheetIdx = to.getIndex();
						// When the source sheet lies before the copy, the chart is given the
						// copy's index plus one before its space is removed.
						if ( oldSheetIdx < newSheetIdx )
						{
							newSheetIdx++;
						}
						cb.removeSpace( oldSheetIdx, newSheetIdx );
						to.addChart( (Chart)cb );
					}
				}
				listP.add( drawingObjectClone );
			}
		}

        from.getSelection().copyTo( to.getSelection() );

        selectSheet( newIndex );

        NameRecord[] names = getNameRecords();
        for( int i = 0; i < names.length; i++ )
        {
            // Name scopes are 1-based sheet indices, with 0 meaning the whole document. Names
            // local to the source sheet are copied with scope newIndex+1.
            if( names[i].getScope() == oldIndex+1 )
            {
                byte[] defn = null;
                if( names[i].getFormula() != null )
                {
                    // The remap works on a copy, so the source name keeps its own formula bytes.
                    defn = new byte[names[i].getFormula().length];
                    System.arraycopy( names[i].getFormula(), 0, defn, 0, names[i].getFormula().length );
                    // The offset passed is newIndex - oldIndex. For example, a source at 1 copied
                    // to 3 moves the references by +2.
                    FormulaShifter.remapSheetRefs( this, defn, names[i].getScope()-1, newIndex-(names[i].getScope()-1) );
                }
                addNameRecord( names[i].getName(), defn, newIndex+1, names[i].getOptions() );
            }
        }

		Object dlgObjects = null;
        RegionList rowRanges = from.getMergedRegions();
        int rangeCount = rowRanges.size();
        for( int rangei = 0; rangei < rangeCount; rangei++ )
        {
            CcDocumentRowRange range = (CcDocumentRowRange)rowRanges.get( rangei ).clone();
            to.getMergedRegions().add( range );
        }

        to.setFirstUsedRow( from.getFirstUsedRow() );

        to.setFirstUsedColumn( from.getFirstUsedColumn() );

        to.setPrintArea( from.getPrintArea() );
        to.setHeaderFooter( from.getHeaderFooter() );
        to.setProperties( from.getProperties().copyFor( to ) );
        
		// copy the shapes that have a comment record, together with a new record
		RangeCollector	defineInfo = from.getCommentRecords();
		RangeCollector	definfoNew = to.getCommentRecords();
		for (int i = 0; i < list.size(); i++) {
			DrawingObject drawingObject = list.get(i);
			CommentRecord record = defineInfo.find( drawingObject );
			if ( record != null )
			{
				DrawingObject drawingObjectClone = drawingObject.copy();
				to.incrementShapeId();
				drawingObjectClone.setShapeId(to.getShapeId());
				drawingObjectClone.setContainer( to );
				listP.add( drawingObjectClone );
				// The comment record keeps only the low 10 bits of the shape id. For example, id
				// 2050 gives local id 2.
				short localId = (short)( (int)drawingObjectClone.getShapeId() & 1023 );
				CommentRecord niRecord = new CommentRecord( localId, record.getRow(), record.getColumn(), record.getText());
				drawingObjectClone.setProperty( CommentRecord.KEY, niRecord );
				definfoNew.add(niRecord);
			}
		}
    }

    /* Moves the sheet references of a copied formula to the new sheet and registers the cell. */
    private void recalcFormula( int newSheetIndex, int oldSheetIndex, CalcCell dstCell, byte[] formula )
    {
        // The formula bytes are changed in place from the old sheet index to the new one before
        // the formula is parsed for the destination cell.
        FormulaShifter.remapColumnRefs( this, formula, oldSheetIndex, newSheetIndex );

        CellChange cellChange = getFormulaParser().parseFormula( formula, dstCell, newSheetIndex, dstCell.getRow(), dstCell.getColumn() );
        try
        {
            // A formula that yields no change is not registered. An edit failure is printed only
            // in debug mode, and the copy goes on.
            if( cellChange != null )
            {
                getEditor().setCell( cellChange, true );
            }
        }
        catch( EditException ee )
        {
            if( DebugFlags.DEBUG ) ee.printStackTrace();
        }
    }

  /**
    * Given a string, finds the next unique suffix in sequence and returns the string with that suffix added.
    * @param name The string to make unique (such as a sheet name).
    * @return String
    *
    */
    private final String makeUniqueName( String name )
    {
        String base = name;
        // A name without a "(N)" suffix gets " (2)". A name with one continues from N+1, for
        // example "Sales (2)" gives "Sales (3)". The number goes on rising while the name is
        // taken, ignoring case.
        int suffixAt = parseSuffixIndex( base );
        if( suffixAt == -1 )
        {
            suffixAt = 2;
        }
        else
        {
            suffixAt++;
            // The old suffix is cut at its last " (", so only the final suffix is replaced.
            base = name.substring( 0, name.lastIndexOf( " (" ) );
        }

        String newName = "";
        while( hasSheetNamed( newName = appendSuffix( base, suffixAt ) ) )
        {
            suffixAt++;
        }
        return newName;
    }

  /**
    * Appends the given suffix index to the given sheet name (<I>SheetName (N)</I>), returning the name
    * with the new suffix, shortened to 31 characters if needed.
    * @param name The sheet name to which to append the present suffix.
    * @param index  The suffix index to append.
    * @return String
    *
    */
    private final String appendSuffix( String name, int index )
    {
        String suffix = " (" + index + ")";
        String suffixed = name + suffix;
        // Sheet names are kept to 31 characters by shortening the base, never the suffix. For
        // example, a 30-character base plus " (2)" makes 34, so the base is cut to 27.
        if( suffixed.length() > 31 )
        {
            suffixed = suffixed.substring( 0, 31-suffix.length() ) + suffix;
        }

        return suffixed;
    }

  /**
    * Retrieves the integer suffix from the given sheet name (<I>SheetName (N)</I>).  If the sheet has
    * no suffix, -1 is returned.
    * @param name The sheet name to parse.
    * @return int
    *
    */
    private final int parseSuffixIndex( String name )
    {
        int suffixStart = name.lastIndexOf( " (" );
        if( suffixStart == -1 )
        {
            return -1;
        }

        // The last ")" must come after the last " (". The text between them must be one or more
        // digits, or -1 is returned.
        int suffixEnd = name.lastIndexOf( ")", name.length()-1 );
        if( suffixStart >= suffixEnd )
        {
            return -1;
        }

        String suffix = name.substring( suffixStart+2, suffixEnd );
        if( suffix.length() == 0 )
        {
            return -1;
        }
        for( int i = 0; i < suffix.length(); i++ )
        {
            if( !Character.isDigit( suffix.charAt( i ) ) )
            {
                return -1;
            }
        }
        return Integer.parseInt( suffix );
    }

  /**
    * Removes the current sheet from the document.
    *
    */
    public final void removeCurrentSheet()
    {
        removeSheet( getActiveSheetIndex() );
    }

  /**
    * Removes the sheet at the given index from the sheet document, updating the charts and selections.
    * @param sheetIndex The sheet index to remove.
    *
    */
    public final void removeSheet( int sheetIndex )
    {
        ActiveSheet sheet = getSheet( sheetIndex );
        getNameRecords();

        SheetDocument[] sheets = new SheetDocument[getSheetCount()-1];

        // The removed slot is closed by copying the sheets before and after it into an array one
        // shorter.
        System.arraycopy( getSheets(), 0, sheets, 0, sheetIndex );
        System.arraycopy( getSheets(), sheetIndex+1, sheets, sheetIndex, getSheetCount()-(sheetIndex+1) );
        setSheets( sheets );

		sheetRemoved( sheet, getNextVisibleSheetIndex() );

        IShapeList list = sheet.getShapes();
        if (list.size() > 0)
        {
			// Charts on the removed sheet's shapes are unregistered from that sheet.
			for( int i = 0; i < list.size(); i++ )
			{
				DrawingObject drawingObject = list.get( i );
				if( drawingObject instanceof GraphicFrame )
				{
					FrameContent grFrame = ((GraphicFrame)drawingObject).getContent();
					if( grFrame instanceof Chart)
					{
						sheet.removeChart( (SeriesFormulaChart)grFrame );
					}
				}
			}
        }
        getNameRecords();

        // Sheets after the removed one have moved one place left, so their selections get the new
        // index.
        for( int i = sheetIndex; i < getSheetCount(); i++ )
        {
            getSheet( i ).getSelection().setSheetIndex( i );
        }

        firePropertyChange( sheet, "miscModified", null, null );
    }

  /**
    * Searches the current selection (or the used area, for a single cell selection) for cells that
    * match the given options. The matches are selected.
    * @param options The <b>EditOptions</b> that specify the search criteria.
    *
    */
    public final void findCells( EditOptions options ) throws Exception
    {
        SheetDocument sd = (SheetDocument)getSheet( getActiveSheetIndex() );
        RangeList ranges = sd.getSelection();
        CellRange matches = new CellRange();

        // A single-cell selection searches the whole used area. Otherwise each range is clamped to
        // the used area first.
        if( ranges.isSingleCell() )
        {
            int startRow = sd.getFirstRow();
            int endRow = sd.getLastRow();
            collectMatches( matches, sd.getFirstColumn(), startRow, sd.getLastColumn(), endRow, options );
        }
        else
        {
            int count = ranges.getCount();
            for( int i = 0; i < count; i++ )
            {
                int firstRow = ranges.get( i ).getFirstRow();
                int startRow = firstRow < sd.getFirstUsedRow() ? sd.getFirstUsedRow() : firstRow;
                int lastRow = ranges.get( i ).getLastRow();
                int endRow = lastRow > sd.getLastRow() ? sd.getLastRow() : lastRow;
                int firstCol = ranges.get( i ).getFirstColumn();
                int startCol = firstCol < sd.getFirstUsedColumn() ? sd.getFirstUsedColumn() : firstCol;
                int lastCol = ranges.get( i ).getLastColumn();
                int endCol = lastCol > sd.getLastColumn() ? sd.getLastColumn() : lastCol;
                collectMatches( matches, startCol, startRow, endCol, endRow, options );
            }
        }
        if( matches.getRangeCount() != 0 )
        {
            matches.setSheetIndex( getActiveSheetIndex() );
            setSelection( matches );
        }
        else
        {
            // With no match, the selection is left as it is and an exception is thrown instead.
            throw new Exception( UiResources.getMessage( 23 ) );
        }
    }

  /**
    * Retrieves a list of matches for the given search options from the given range info.
    * @param dest   The <B>CellRange</B> object in which to store the matches.
    * @param startCol  The first column to search.
    * @param startRow  The first row to search.
    * @param endCol The last column to search.
    * @param endRow The last row to search.
    * @param options    The <b>EditOptions</b> that specify the search criteria.
    *
    */
    private void collectMatches( CellRange dest, int startCol, int startRow, int endCol, int endRow,
                                 EditOptions options )
    {
        // A clamped range can end before it starts, for example when the selection lies right of
        // the last used column. The width is then zero or less, and nothing is searched.
        if( (endCol-startCol)+1 <= 0 )
        {
            return;  // bad range
        }

        // One entry per searched column, indexed by column - startCol. For example, columns 3..6
        // use entries 0..3.
        int[] colExtents = new int[(endCol-startCol)+1];

        fillRange( colExtents, startCol, startCol, endCol, endRow );

        SheetDocument sd = (SheetDocument)getSheet( getActiveSheetIndex() );

        int row = endRow;
        while( row >= startRow )
        {
            int startMatch = startCol;
            while( true )
            {
                int[] run = findRun( sd, row, colExtents, startCol, endCol, startMatch, options );
                if( run == null )
                {
                    break;
                }

                int rowTop = -1;
                // A one-column run grows upward while its cell keeps matching; the right neighbour
                // is not checked.
                if( run[0] == run[1] )
                {
                    rowTop = row-1;
                    while( rowTop >= startRow && matchesCell( sd, rowTop, run[0], options ) )
                    {
                        rowTop--;
                    }
                }
                else
                {
                    rowTop = row-1;
                    // A multi-column block grows upward only while every cell of its run matches.
                    // It also stops growing if the cell just right of the run would have matched
                    // and been free on that row, because the run would then have been wider there.
                    while( ( rowTop >= startRow ) && matchesAllCells( sd, rowTop, run[0], run[1], options ) &&
                           ( ( run[1] == endCol ) || ( colExtents[(run[1]+1)-startCol] < rowTop ) ||
                           !matchesCell( sd, rowTop, run[1]+1, options ) ) )
                    {
                        rowTop--;
                    }
                }

                // The run's columns become free again at rowTop, the row just above the new
                // rectangle. They can then start another rectangle when that row is scanned.
                fillRange( colExtents, startCol, run[0], run[1], rowTop );

                // Rows rowTop+1..row and columns run[0]..run[1]; the block holds at least the
                // current row.
                dest.addRange( new CcDocumentRowRange( rowTop+1, run[0], row, run[1] ) );
                // The next run on this row is searched from the column after this one, so each
                // column is taken at most once per row.
                startMatch = run[1]+1;
            }

            row--;
        }
    }

  /**
    * Checks that every cell in the given row range matches the given options.
    * @param sheet The sheet document to check.
    * @param row   The row to check.
    * @param startCol The first column to check.
    * @param endCol   The last column to check.
    * @param options   The <i>EditOptions</i> object that specify the search criteria.
    * @return boolean
    *
    */
    private boolean matchesAllCells( SheetDocument sheet, int row, int startCol, int endCol, EditOptions options )
    {
        for( int col = startCol; col <= endCol; col++ )
        {
            if( !matchesCell( sheet, row, col, options ) )
            {
                return false;
            }
        }
        return true;
    }

  /**
    * Searches for the next run of cells starting at the given row and left column index that match
    * the given search options.
    *
    * @param sheet The sheet document to search.
    * @param row   The row to search.
    * @param rightMostCols    The lowest row reached so far for each column; entries still equal to
    *                         <i>row</i> are available, others are moved down to the next row.
    * @param startCol  The start column of the ranges in which to check.
    * @param endCol    The end column of the range in which to check.
    * @param colStart  The first column in the row to check.
    * @param options   The <i>EditOptions</i> object that specify the search criteria.
    * @return int[] the first and last column of the run, or null if there is none.
    *
    */
    private int[] findRun( SheetDocument sheet, int row, int[] rightMostCols, int startCol, int endCol, int colStart,
                           EditOptions options )
    {

        int[] run = new int[] {-1, -1};
        int col = colStart;
        while( col <= endCol )
        {
            if( matchesCell( sheet, row, col, options ) && rightMostCols[col-startCol] == row )
            {
                run[0] = col;
                break;
            }

            // A free column that is passed without a match is marked free for row-1, so it is
            // ready when the next row up is scanned. Columns whose entry is already below row keep
            // their value.
            if( rightMostCols[col-startCol] == row )
            {
                rightMostCols[col-startCol] = row-1;
            }

            col++;
        }
        // No free matching column is left on this row from colStart on, so the row is done.
        if( run[0] == -1 )
        {
            return null;
        }
        // The run goes on while cells both match and are free. The first column that fails ends
        // it.
        col = run[0]+1;
        while( col <= endCol )
        {
            if( matchesCell( sheet, row, col, options ) && rightMostCols[col-startCol] == row )
            {
                col++;
            }
            else
            {
                run[1] = col-1;
                break;
            }
        }
        // The run reached endCol without a failing column, so it ends at endCol.
        if( run[1] == -1 )
        {
            run[1] = endCol;
        }
        return run;
    }

  /**
    * Checks a single cell value against the given find options.
    * @param sheet The sheet document to check.
    * @param row      The row to check.
    * @param col      The column to check.
    * @param options   The <i>EditOptions</i> object that specify the search criteria.
    * @return boolean
    *
    */
    private boolean matchesCell( SheetDocument sheet, int row, int col, EditOptions options )
    {
        // The formula option selects either formula cells only or constant cells only; a cell
        // never passes both checks.
        if( options.formulas && !sheet.isFormula( row, col ) )
        {
            return false;
        }

        if( !options.formulas && sheet.isFormula( row, col ) )
        {
            return false;
        }

        int cellKind = -1;
        short ntype = sheet.getCellType( row, col );
        // Cell types 1, 17 and 33 are searched as numbers, 2 as text, 3 as logicals and 4 as
        // errors. Any other type never matches.
        if( ( ntype == NumericValue.TYPE_NUMBER ) ||
            ( ntype == NumericValue.TYPE_DOUBLE ) || ( ntype == NumericValue.TYPE_INTEGER ) )
        {
            cellKind = 0;
        }
        else if( ntype == NumericValue.TYPE_TEXT )
        {
            cellKind = 1;
        }
        else if( ntype == NumericValue.TYPE_BOOLEAN )
        {
            cellKind = 2;
        }
        else if( ntype == NumericValue.TYPE_ERROR )
        {
            cellKind = 3;
        }
        switch( cellKind )
        {
            case 0 :
                return options.numbers;
            case 1 :
                return options.text;
            case 2 :
                return options.logicals;
            case 3 :
                return options.errors;
        }
        return false;
    }

  /**
    * Runs a fill block edit over the selection of the current sheet.
    *
    */
    public final void applyCellEdit() throws Exception
    {
        new FillBlockEdit( this, getSheet( getActiveSheetIndex() ).getSelection() ).execute();
    }

  /**
    * Fill the given part of the array with the given value.
    * @param range The array to fill.
    * @param startCol  The column of the first array entry.
    * @param row The first column to fill.
    * @param endCol   The last column to fill.
    * @param rightCol    The value to which to set the array.
    *
    */
    private void fillRange( int[] range, int startCol, int row, int endCol, int rightCol )
    {
        for( int col = row; col <= endCol; col++ )
        {
            range[col-startCol] = rightCol;
        }
    }

  /**
    * Selects the block of adjacent filled rows around the active cell.
    * @param addEmptyCols <B>true</B> to drop an empty first row, or else an empty last row, from the block.
    *
    */
    public final void selectRange( boolean addEmptyCols )
    {
        SheetDocument sheet = (SheetDocument)getSheet( getActiveSheetIndex() );
        RangeList selection = sheet.getSelection();
        int row = selection.getActiveRow();
        int col = selection.getActiveColumn();
        int firstRow = sheet.getFirstUsedRow();
        int lastRow = sheet.getLastRow();

        int startRow = row;
        int endRow = row;

        int left;
        int right;
        CellStore rstore = (CellStore)sheet.getRow( row );
        // The active row's cells seed the block only when they reach the active column or one of
        // its neighbours.
        if( ( rstore != null ) && ( rstore.getColumnRange().getFirst() <= col+1 ) &&
            ( rstore.getColumnRange().getLast() >= col-1 ) )
        {
            left = Math.min( rstore.getColumnRange().getFirst(), col );
            right = Math.max( rstore.getColumnRange().getLast(), col );
        }
        else
        {
            left = col;
            right = col;
        }

        // Rows are added upward while each one reaches into the block widened by one column, and
        // every added row widens the block. The walk goes one row beyond the used area.
        for( int r = row-1; r >= firstRow-1; r-- )
        {
            CellStore store = (CellStore)sheet.getRow( r );
            if( store == null || store.getColumnRange().getFirst() > right+1 || store.getColumnRange().getLast() < left-1 )
            {
                startRow = r+1;
                break;
            }
            left = Math.min( store.getColumnRange().getFirst(), left );
            right = Math.max( store.getColumnRange().getLast(), right );
        }

        for( int r = row+1; r <= lastRow+1; r++ )
        {
            CellStore store = (CellStore)sheet.getRow( r );
            if( store == null || store.getColumnRange().getFirst() > right+1 || store.getColumnRange().getLast() < left-1 )
            {
                endRow = r-1;
                break;
            }
            left = Math.min( store.getColumnRange().getFirst(), left );
            right = Math.max( store.getColumnRange().getLast(), right );
        }

        if( addEmptyCols )
        {
            // Only one empty edge row is dropped, the first row if it is empty, and otherwise the
            // last.
            if( ( sheet.getRow( startRow ) ) == null )
            {
                startRow++;
            }
            else
            {
                if( ( sheet.getRow( endRow ) ) == null )
                {
                    endRow--;
                }
            }
        }

        CcDocumentRowRange cr = new CcDocumentRowRange( startRow, left, endRow, right );
        CellRange nuarea = new CellRange( getActiveSheetIndex(), cr );

        nuarea.setSheetIndex( getActiveSheetIndex() );
        setSelection( nuarea );
    }

  /**
    * For row range selections, this method locates cell ranges that are coherent and selects them.
    *
    */
    public final void findRowRanges() throws Exception
    {
        RangeList ranges = getSheet( getActiveSheetIndex() ).getSelection();

        int count = ranges.getCount();
        CellRange matches = new CellRange();
        // The compared column is the first column of each range when the active cell sits in the
        // first column of the active range, and the last column otherwise.
        boolean vertical = ranges.get( ranges.getActiveIndex() ).getFirstColumn() == ranges.getActiveColumn();
        for( int i = 0; i < count; i++ )
        {
            int startRow = ranges.get( i ).getFirstRow();
            int endRow = ranges.get( i ).getLastRow();
            int startCol = ranges.get( i ).getFirstColumn();
            int endCol = ranges.get( i ).getLastColumn();
            collectRowMatches( matches, startCol, startRow, endCol, endRow, vertical ? startCol : endCol );
        }
        if( matches.getRangeCount() != 0 )
        {
            matches.setSheetIndex( getActiveSheetIndex() );
            setSelection( matches );
        }
        else
        {
            throw new Exception( UiResources.getMessage( 23 ) );
        }
    }

  /**
    * Retrieves a list of coherent row blocks for the given search options from the given range info.
    * @param dest The <i>CellRange</i> object in which to store the matches.
    * @param startCol The first column to search.
    * @param startRow The first row to search.
    * @param endCol   The last column to search.
    * @param endRow   The last row to search.
    * @param rowMatch The column with which to compare the cells of each row.
    *
    */
    private void collectRowMatches( CellRange dest, int startCol, int startRow, int endCol, int endRow,
                                    int rowMatch )
    {
        int[] colExtents = new int[(endCol-startCol)+1];
        SheetDocument sd = (SheetDocument)getSheet( getActiveSheetIndex() );

        fillRange( colExtents, startCol, startCol, endCol, endRow );

        int row = endRow;
        while( row >= startRow )
        {
            int startMatch = startCol;
            while( true )
            {
                int[] run = findRowRun( row, colExtents, startCol, endCol, startMatch, rowMatch );
                if( run == null )
                {
                    break;
                }
                int rowTop = row-1;
                if( run[0] == run[1] )
                {
                    // In the row search, a "match" is a cell that differs from the cell of the
                    // compared column in the same row. Cells equal to it, and empty cells, end the
                    // block.
                    while( ( rowTop >= startRow ) && !cellsEqual( sd.getValue( rowTop, rowMatch ), sd.getValue( rowTop, run[0] ) ) )
                    {
                        rowTop--;
                    }
                }
                else
                {
                    // The same growth rule as collectMatches, with "differs from the compared
                    // column" in place of the find options.
                    while( ( rowTop >= startRow ) && rowsMatchAll( sd, run[0], run[1], rowTop, rowMatch ) &&
                           ( ( run[1] == endCol ) || ( colExtents[(run[1]+1)-startCol] < rowTop ) || cellsEqual( sd.getValue( rowTop, rowMatch ), sd.getValue( rowTop, run[1]+1 ) ) ) )
                    {
                        rowTop--;
                    }
                }
                fillRange( colExtents, startCol, run[0], run[1], rowTop );
                dest.addRange( new CcDocumentRowRange( rowTop+1, run[0], row, run[1] ) );
                startMatch = run[1]+1;
            }
            row--;
        }
    }

  /**
    * Searches for the next run of cells in the given row that differ from the cell in the compared column.
    * @param row  The row to search.
    * @param rightMostRow    The lowest row reached so far for each column; entries still equal to
    *                        <i>row</i> are available, others are moved down to the next row.
    * @param startCol Start column of the ranges to check.
    * @param endCol   End column of the range to check.
    * @param colStart The first column in the row to check.
    * @param matchRow The column to compare against.
    * @return int[] the first and last column of the run, or null if there is none.
    *
    */
    private int[] findRowRun( int row, int[] rightMostRow, int startCol, int endCol, int colStart,
                              int matchRow )
    {
        int[] run = new int[] {-1, -1};
        SheetDocument sd = (SheetDocument)getSheet( getActiveSheetIndex() );
        for( int col = colStart; col <= endCol; col++ )
        {
            if( !cellsEqual( sd.getValue( row, matchRow ), sd.getValue( row, col ) ) && rightMostRow[col-startCol] == row )
            {
                run[0] = col;
                break;
            }
            if( rightMostRow[col-startCol] == row )
            {
                rightMostRow[col-startCol] = row-1;
            }
        }
        if( run[0] == -1 )
        {
            return null;
        }
        for( int col = run[0]+1; col <= endCol; col++ )
        {
            if( !cellsEqual( sd.getValue( row, matchRow ), sd.getValue( row, col ) ) && rightMostRow[col-startCol] == row )
            {
                continue;
            }
            run[1] = col-1;
            break;
        }
        if( run[1] == -1 )
        {
            run[1] = endCol;
        }
        return run;
    }

  /**
    * Checks that every cell in the given column range of a row differs from the cell in the compared column.
    * @param sheet    The sheet containing the values.
    * @param startCol The first column to check.
    * @param endCol    The last column to check.
    * @param sheetRow    The row to check.
    * @param valRow The column to compare against.
    * @return boolean
    *
    */
    private boolean rowsMatchAll( SheetDocument sheet, int startCol, int endCol, int sheetRow, int valRow )
    {
        for( int col = startCol; col <= endCol; col++ )
        {
            if( cellsEqual( sheet.getValue( sheetRow, valRow ), sheet.getValue( sheetRow, col ) ) )
            {
                return false;
            }
        }
        return true;
    }

  /**
    * For column range selections, this method locates cell ranges that are coherent and selects them.
    *
    */
    public final void findColumnRanges() throws Exception
    {
        RangeList ranges = getSheet( getActiveSheetIndex() ).getSelection();

        int count = ranges.getCount();
        CellRange matches = new CellRange();
        // The compared row is the first row of each range when the active cell sits in the first
        // row of the active range, and the last row otherwise.
        boolean horizontal = ranges.get( ranges.getActiveIndex() ).getFirstRow() == ranges.getActiveRow();
        for( int i = 0; i < count; i++ )
        {
            int firstRow = ranges.get( i ).getFirstRow();
            int lastRow = ranges.get( i ).getLastRow();
            int startCol = ranges.get( i ).getFirstColumn();
            int endCol = ranges.get( i ).getLastColumn();
            collectColumnMatches( matches, startCol, firstRow, endCol, lastRow, horizontal ? firstRow : lastRow );
        }
        if( matches.getRangeCount() != 0 )
        {
            matches.setSheetIndex( getActiveSheetIndex() );
            setSelection( matches );
        }
        else
        {
            throw new Exception( UiResources.getMessage( 23 ) );
        }
    }

  /**
    * Retrieves a list of coherent column blocks for the given search options from the given range info.
    * @param dest The <b>CellRange</B> in which to store the matches.
    * @param startCol The first column to search.
    * @param startRow The first row to search.
    * @param endCol   The last column to search.
    * @param endRow   The last row to search.
    * @param colMatch The row with which to compare the cells of each column.
    *
    */
    private void collectColumnMatches( CellRange dest, int startCol, int startRow, int endCol, int endRow,
                                       int colMatch )
    {
        int[] rowExtents = new int[(endCol-startCol)+1];
        SheetDocument sheet = (SheetDocument)getSheet( getActiveSheetIndex() );

        fillRange( rowExtents, startCol, startCol, endCol, endRow );

        int row = endRow;
        while( row >= startRow )
        {
            int startMatch = startCol;
            while( true )
            {
                int[] run = findColumnRun( row, rowExtents, startCol, endCol, startMatch, colMatch );
                if( run == null )
                {
                    break;
                }
                int rowTop = row-1;
                if( run[0] == run[1] )
                {
                    // Here each cell is compared with the cell of the same column in row colMatch,
                    // not with a cell of the same row.
                    while( ( rowTop >= startRow ) && !cellsEqual( sheet.getValue( colMatch, run[0] ), sheet.getValue( rowTop, run[0] ) ) )
                    {
                        rowTop--;
                    }
                }
                else
                {
                    while( ( rowTop >= startRow ) && columnsMatchAll( sheet, run[0], run[1], rowTop, colMatch ) &&
                           ( ( run[1] == endCol ) || ( rowExtents[(run[1]+1)-startCol] < rowTop ) || cellsEqual( sheet.getValue( colMatch, run[1]+1 ), sheet.getValue( rowTop, run[1]+1 ) ) ) )
                    {
                        rowTop--;
                    }
                }
                fillRange( rowExtents, startCol, run[0], run[1], rowTop );
                dest.addRange( new CcDocumentRowRange( rowTop+1, run[0], row, run[1] ) );
                startMatch = run[1]+1;
            }
            row--;
        }
    }

  /**
    * Searches for the next run of cells in the given row that differ from the cells of the compared row.
    * @param rightMostCol The row to search.
    * @param colExtents   The lowest row reached so far for each column; entries still equal to
    *                     the searched row are available, others are moved down to the next row.
    * @param startCol The start column of the ranges to check.
    * @param endCol   The end column of the range to check.
    * @param row The first column in the row to check.
    * @param colMatch The row to compare to.
    * @return int[] the first and last column of the run, or null if there is none.
    *
    */
    private int[] findColumnRun( int rightMostCol, int[] colExtents, int startCol, int endCol, int row,
                                 int colMatch )
    {
        int[] run = new int[] {-1, -1};
        SheetDocument sd = (SheetDocument)getSheet( getActiveSheetIndex() );
        for( int col = row; col <= endCol; col++ )
        {
            // rightMostCol is the row being scanned and row is the first column. The names are
            // kept as they stand.
            if( !cellsEqual( sd.getValue( colMatch, col ), sd.getValue( rightMostCol, col ) ) && colExtents[col-startCol] == rightMostCol )
            {
                run[0] = col;
                break;
            }
            if( colExtents[col-startCol] == rightMostCol )
            {
                colExtents[col-startCol] = rightMostCol-1;
            }
        }
        if( run[0] == -1 )
        {
            return null;
        }
        for( int col = run[0]+1; col <= endCol; col++ )
        {
            if( !cellsEqual( sd.getValue( colMatch, col ), sd.getValue( rightMostCol, col ) ) && colExtents[col-startCol] == rightMostCol )
            {
                continue;
            }
            run[1] = col-1;
            break;
        }
        if( run[1] == -1 )
        {
            run[1] = endCol;
        }
        return run;
    }

  /**
    * Checks that every cell in the given column range of a row differs from the cell above it in the compared row.
    * @param sheet The sheet containing the values.
    * @param startRow The first column to check.
    * @param endRow   The last column to check.
    * @param sheetCol The row to check.
    * @param valCol   The row to compare against.
    * @return boolean
    *
    */
    private boolean columnsMatchAll( SheetDocument sheet, int startRow, int endRow, int sheetCol, int valCol )
    {
        for( int row = startRow; row <= endRow; row++ )
        {
            if( cellsEqual( sheet.getValue( valCol, row ), sheet.getValue( sheetCol, row ) ) )
            {
                return false;
            }
        }
        return true;
    }

  /**
    * Checks two given values for equivalence; a missing value counts as equal.
    * @param v1 The first value to check.
    * @param v2 The second value to check.
    * @return boolean
    *
    */
    private boolean cellsEqual( NumericValue v1, NumericValue v2 )
    {
        // A missing value counts as equal to anything. Empty cells therefore never count as
        // different in the row and column range searches.
        if( ( v1 == null ) || ( v2 == null ) )
        {
            return true;
        }

        if( v1.getType() != v2.getType() )
        {
            return false;
        }

        // Values of type 2 compare by text id, and all other types compare by number. Values of
        // different types are never equal.
        if( v1.getType() == 2 )
        {
            return v1.getTextId() == v2.getTextId();
        }
        return v1.getNumber() == v2.getNumber();
    }

  /**
    * Splits the current sheet into blocks at its hidden rows and columns and selects them.
    *
    */
    public final void findCellRanges() throws Exception
    {
        // The sheet is cut at its hidden rows and hidden columns into a grid of blocks, and all of
        // them are selected.
        int startRow = 0;
        CellRange matches = new CellRange();
        while( true )
        {
            int fi = findFirstFilled( startRow );
            // A block ends just above the next hidden row. With no hidden row left, the block runs
            // to row 65535 and this block row is the last.
            int endRow = fi == -1 ? 65535 : fi-1;
            int startCol = 0;
            while( true )
            {
                fi = findLastFilled( startCol );
                // A hidden column closes the block it falls in, and the next block starts one
                // column to the right. With no hidden column left, the block runs to column 255.
                int endCol = fi == -1 ? 255 : fi;
                int ii = matches.getRangeCount();
                matches.setRangeCount( ii+1 );
                matches.setRange( ii, startRow, startCol, endRow, endCol );

                if( endCol == 255 )
                {
                    break;
                }
                // startCol always grows past the hidden column found, so the inner loop ends.
                startCol = endCol+1;
            }
            if( endRow == 65535 )
            {
                break;
            }
            // endRow+1 is the hidden row itself, so the next block row starts one row below it.
            // startRow grows on every pass, so the loop ends.
            startRow = endRow+2;
        }
        matches.setSheetIndex( getActiveSheetIndex() );
        setSelection( matches );
    }

  /**
    * Selects the last cell of the last row holding data in the current sheet document.
    *
    */
    public final void selectLastRow()
    {
        int sheetIndex = getActiveSheetIndex();
        int lastRow = getSheet( getActiveSheetIndex() ).getLastDataRow();
        RowData last = getSheet( getActiveSheetIndex() ).getRow( lastRow );
        // With no data row, the selection falls back to row 0. The column is the last one of that
        // row, and never below 0.
        int lastCol = last != null ? Math.max( 0, last.getColumnRange().getLast() ) : 0;
        if( lastRow == -1 )
        {
            lastRow = 0;
        }
        CellRange single = new CellRange( sheetIndex, lastRow, lastCol );
        single.setSheetIndex( getActiveSheetIndex() );
        setSelection( single );
    }

  /**
    * Retrieves the first hidden row at or after the given row.
    * @param startRow   The first row to check.
    * @return int the row, or -1 if there is none.
    *
    */
    private int findFirstFilled( int startRow )
    {
        int lastRow = getSheet( getActiveSheetIndex() ).getLastRow();
        for( int row = startRow; row <= lastRow; row++ )
        {
            if( isRowFilled( row ) )
            {
                return row;
            }
        }
        return -1;
    }

  /**
    * Retrieves the first hidden column at or after the given column.
    * @param startCol   The first column to check.
    * @return int the column, or -1 if there is none.
    *
    */
    private int findLastFilled( int startCol )
    {
        int lastCol = getSheet( getActiveSheetIndex() ).getLastColumn();
        for( int col = startCol; col <= lastCol; col++ )
        {
            if( isColumnFilled( col ) )
            {
                return col;
            }
        }
        return -1;
    }

  /**
    * Checks whether the given row is hidden.
    * @param rowIndex The row to check.
    * @return boolean <b>true</b> if the row exists and is hidden; <b>false</b> otherwise.
    *
    */
    private boolean isRowFilled( int rowIndex )
    {
        RowData row = getSheet( getActiveSheetIndex() ).getRow( rowIndex );
        if( row == null )
        {
            return false;
        }
        else
        {
            return row.getRowInfo().isHidden();
        }
    }
 /**
    * Checks whether the given column is hidden.
    * @param colIndex The column to check.
    * @return boolean <b>true</b> if the column has column info and is hidden; <b>false</b> otherwise.
    *
    */
    private boolean isColumnFilled( int colIndex )
    {
        ColumnInfo colData = getSheet( getActiveSheetIndex() ).getColumnInfos().get( colIndex );
        if( colData == null )
        {
            return false;
        }
        else
        {
            return colData.isHidden();
        }
    }

  /**
    * Inserts a new sheet at the present sheet index.
    *
    */
    public final void insertNewSheet()
    {
        String name = newSheetName();
        insertSheet( getActiveSheetIndex(), name );
    }

  /**
    * Inserts a sheet with the given name at the given index.
    * @param sheetIndex The index at which to insert the sheet.
    * @param name The sheet name.
    *
    */
    public void insertSheet( int sheetIndex, String name )
    {
        SheetDocument[] sheets = new SheetDocument[getSheetCount()+1];
        // Sheets from sheetIndex on shift one place right before the new sheet is stored in the
        // freed slot.
        System.arraycopy( getSheets(), 0, sheets, 0, sheetIndex );
        System.arraycopy( getSheets(), sheetIndex, sheets, sheetIndex+1, getSheetCount()-sheetIndex );
        setSheets( sheets );

		setSheet( sheetIndex, new SheetDocument( this, sheetIndex, name ) );

        int sheetCount = getSheetCount();
        // Shifted sheets get their new index in their selection before the editor is told of the
        // insert.
        for( int i = sheetIndex+1; i < sheetCount; i++ )
        {
            getSheet( i ).getSelection().setSheetIndex( i );
        }

        getEditor().insertRow( sheetIndex );
    }

  /**
    * Hides the current sheet.
    *
    */
    public final void hideCurrentSheet()
    {
        int sheetIndex = getActiveSheetIndex();
        hideSheet( sheetIndex );
        // When the hidden sheet was the first visible tab, the first tab moves to the first sheet
        // that is still visible.
        if( sheetIndex == getFirstVisibleTab() )
        {
            setFirstVisibleTab( getFirstVisibleSheetIndex() );
        }
        if( DebugFlags.DEBUG )
        {
            System.out.println( "hide::first sheet = " + getFirstVisibleTab() );
        }
    }

  /**
    * Sets the hidden state of the given sheet and selects another sheet.
    * @param sheetIndex The sheet to hide.
    *
    */
    private void hideSheet( int sheetIndex )
    {
        getSheet( sheetIndex ).setVisibility( (byte)32 );
        // Another visible sheet is selected after hiding, so the hidden sheet does not stay
        // active.
        selectSheet( getNextVisibleSheetIndex() );
    }

  /**
    * Unhides the sheet at the given index.
    * @param sheetIndex The sheet to unhide.
    *
    */
    public final void unhideSheet( int sheetIndex )
    {
        getSheet( sheetIndex ).setVisibility( (byte)16 );
        selectSheet( sheetIndex );
        // Unhiding a sheet left of the first visible tab makes it the first visible tab.
        if( sheetIndex < getFirstVisibleTab() )
        {
            setFirstVisibleTab( sheetIndex );
        }
        if( DebugFlags.DEBUG )
        {
            System.out.println( "unhide::first sheet = " + getFirstVisibleTab() );
        }
    }

  /**
    * Retrieves the name for a new sheet.
    * @return String
    *
    */
    private String newSheetName()
    {
        return nextSheetName();
    }

  /**
    * Sets the initial index for sheet names.
    * @param initialValue The initial sheet index.
    *
    */
    public final void setSheetNameIndex( int initialValue )
    {
        sheetNameIndex = initialValue;
    }

  /**
    * Retrieves a unique sheet name by examining the current set of names and returning the next name
    * in the sequence.
    * @return String
    *
    */
    private final String nextSheetName()
    {
        String sheetName;
        // The counter moves past every name tried, including the one returned. With it at 4 and
        // that name free, the name ends in 4 and the counter becomes 5.
        while( hasSheetNamed( sheetName = ActiveSheet.NAME_PREFIX + ( sheetNameIndex++ ) ) )
        {
            ;
        }

        return sheetName;
    }

  /**
    * Retrieves a unique default name; the internal name counter is left unchanged.
    * @return String
    *
    */
    public final String newDefaultName()
    {
        return nextDefaultName();
    }

  /**
    * Sets the initial index for default names.
    * @param initialValue The initial index for default names.
    *
    */
    public final void setDefaultNameIndex( int initialValue )
    {
        defaultNameIndex = initialValue;
    }

    /**
    This method moves the default name counter past the names that are already used by sheets.
  */
  public final void skipUsedNames()
  {
    String defaultName = sheetNamePrefix+defaultNameIndex;
    while( hasSheetNamed( defaultName ) )
    {
      // Unlike nextDefaultName, this moves the stored counter itself.
      defaultName = sheetNamePrefix+(++defaultNameIndex);
    }
  }

  /**
    * Gets a unique default name by checking it against the current sheet names.
    * @return String
    *
    */
    private final String nextDefaultName()
    {
        // A local copy is used, so repeated calls return the same name until a sheet takes it or
        // skipUsedNames moves the counter.
        int i = defaultNameIndex;
        String chartName;
        while( hasSheetNamed( chartName = sheetNamePrefix+( i++ ) ) )
        {
            ;
        }
        return chartName;
    }

  /**
    * Moves the selected sheet forward/back, according to the difference of the given index from the
    * current selection.
    * @param newIndex   The sheet index to which to move the sheet.
    *
    */
    public final void moveSheet( int newIndex )
    {
        int selection = getActiveSheetIndex();
        int oldIndex = selection;
        int nIndex = newIndex;
        SheetDocument rowData = (SheetDocument)getSheet( getActiveSheetIndex() );

        SheetDocument[] sheets = new SheetDocument[getSheetCount()];
        System.arraycopy( getSheets(), 0, sheets, 0, Math.min( getActiveSheetIndex(), nIndex ) );

        // Moving left, or to the same index: the sheets from nIndex up to the old slot shift one
        // place right, and the moved sheet lands at nIndex.
        if( Math.min( getActiveSheetIndex(), nIndex ) == nIndex )
        {
            System.arraycopy( getSheets(), nIndex, sheets, nIndex+1, getActiveSheetIndex()-nIndex );
            System.arraycopy( getSheets(), getActiveSheetIndex()+1, sheets, getActiveSheetIndex()+1, getSheetCount()-getActiveSheetIndex()-1 );
            sheets[nIndex] = rowData;
            setSheets( sheets );
            sheetMoved( rowData, nIndex );
        }
        else
        {
            // Moving right: nIndex counts in the old order, so the sheet ends up just before old
            // sheet nIndex, at nIndex-1. For example, with 4 sheets, moving sheet 0 to 3 gives the
            // order 1, 2, 0, 3.
            System.arraycopy( getSheets(), getActiveSheetIndex()+1, sheets, getActiveSheetIndex(), nIndex-getActiveSheetIndex()-1 );
            System.arraycopy( getSheets(), nIndex, sheets, nIndex, getSheetCount()-nIndex );
            sheets[nIndex-1] = rowData;
            setSheets( sheets );
            sheetMoved( rowData, nIndex-1 );
        }

        // The editor gets the indices as requested, before the nIndex-1 adjustment made for moves
        // to the right.
        getEditor().moveRow( oldIndex, nIndex );

        // When nIndex equals oldIndex or oldIndex+1 the order does not change, so no selection
        // needs new indices. Otherwise every sheet between the two slots has moved.
        if( oldIndex != nIndex && oldIndex+1 != nIndex )
        {
            if( oldIndex > nIndex )
            {
                getSheet( nIndex ).getSelection().setSheetIndex( nIndex );
                for( int i = nIndex+1; i <= oldIndex; i++ )
                {
                    getSheet( i ).getSelection().setSheetIndex( i );
                }
            }
            else
            {
                getSheet( nIndex-1 ).getSelection().setSheetIndex( nIndex-1 );
                for( int i = oldIndex; i < nIndex-1; i++ )
                {
                    getSheet( i ).getSelection().setSheetIndex( i );
                }
            }
        }
    }

  /**
    * Checks whether a sheet with the given name exists in the document (ignoring case).
    * @param name The name to check.
    * @return boolean
    *
    */
    public final boolean hasSheetNamed( String name )
    {
        for( int i = 0; i < getSheetCount(); i++ )
        {
            if( getSheet( i ).getName().equalsIgnoreCase( name ) )
            {
                return true;
            }
        }
        return false;
    }

    /*
        This method retrieves the sorted list of defined names available for the current
        sheet; this includes names scoped to the sheet as well as document-scoped names.
        Names without a formula or flagged hidden are not returned.
    */
    public final SortableVector getNameList()
    {
        NameRecord[] names = getNameRecords();
        if( names == null )
        {
            return null;
        }
        // Scopes are 1-based, so the active sheet's names have scope index+1. Scope 0 names are
        // always included.
        int actualSheet = getActiveSheetIndex()+1;
        SortableVector embedList = new SortableVector( names.length );
        for( int i = 0; i < names.length; i++ )
        {
            if( ( names[i].getScope() != 0 ) && names[i].getScope() != actualSheet )
            {
                continue;
            }

            if( names[i].getFormula() == null || names[i].isHidden() )
            {
                continue;
            }

            embedList.addElement( names[i].getName() );
        }

        embedList.sort();

        Object previous = null;
        Object current = null;

        // Equal neighbours are removed after sorting, so a name defined both for the sheet and for
        // the document is listed once.
        for( int i = 1; i < embedList.size(); i++ )
        {
            if( embedList.get( i-1 ).toString().equals( embedList.get( i ).toString() ) )
            {
                embedList.remove( i );
            }
        }
        return embedList;
    }

  /**
    * Attempts to locate the first name record that matches the given parameters; if a match is
    * found its index is returned, otherwise -1 is returned.
    * @param name The name to find.
    * @param source The sheet to which to restrict the search.
    * @return int
    *
    */
    public final int indexOfName( String name, int source )
    {
        NameRecord[] names = getNameRecords();
        if( names == null )
        {
            return -1;
        }

        for( int i = 0; i < names.length; i++ )
        {
            // Both the scope and the name must match; the name is compared ignoring case, and the
            // first match wins.
            if( names[i].getScope() == source &&
                names[i].getName().equalsIgnoreCase( name ) )
            {
                return i;
            }
        }

        return -1;
    }

    /*
        This method defines a name from the given formula text. If the formula is a range
        reference the name is assigned that range; otherwise the parsed formula is stored
        as a new name record for the current sheet. Returns -1 on a parse error.
    */
    public final int addFormulaSheet( String name, String formula ) throws EditException
    {
        try
        {
            // The parsed formula becomes a named range when it is a plain range reference, and
            // otherwise a name record scoped to the active sheet.
            byte[] tokens = getFormulaParser().getParser()
												.parse( formula,
														FormulaParser.MODE_ALT, true );
            CellRange mappedRange = CellRange.fromFormula( this, tokens );
            int nameIndex = -1;
            if( mappedRange != null )
            {
                nameIndex = addNamedRange( name, mappedRange );
            }
            else
            {
                nameIndex = addNameRecord( name, tokens, getActiveSheetIndex()+1, (short)0 );
            }
            return nameIndex;
        }
        catch( ParseError error )
        {
            return -1;
        }
    }

    /*
        Like the above method, this method assigns the range given by the formula text
        to a name, but only range references are accepted: -2 is returned when the
        text is not a range, -1 on a parse error.
    */
    public final int addFormulaSheetChecked( String name, String nu ) throws EditException
    {
        try
        {
            byte[] tokens = getFormulaParser().getParser().parse( nu );
            CellRange mappedRange = CellRange.fromFormula( this, tokens );
            if( mappedRange != null )
            {
                return addNamedRange( name, mappedRange );
            }
            else
            {
                // A strict range conversion is tried first and a loose one second. Only when both
                // fail is -2 returned.
                CellRange errorRange = CellRange.fromFormulaLoose( this, tokens );
                if( errorRange == null )
                {
                    return -2;
                }
                return addNamedRange( name, errorRange );
            }
        }
        catch( ParseError error )
        {
            return -1;
        }
    }

    /*
        This method splits the given name reference into an array of strings, which
        consists of { sheet, name } or { name }. If the text is not of that form, or is
        a cell reference or a boolean literal, the method returns null.
    */
    public final String[] parseSheetReference( CalcDocument doc, String source )
    {
        if( source.equalsIgnoreCase( "TRUE" ) || source.equalsIgnoreCase( "FALSE" ) )
        {
            return null;
        }

        try
        {
            // Accepted forms are 'Quoted sheet'!name, sheet!name and a bare name. Spaces between
            // the parts are skipped.
            char[] chars = source.toCharArray();
            int index = 0;
            String[] split = null;
            while( index < chars.length )
            {
                if( chars[index] == ' ' )
                {
                    index = skipSpaces( chars, index+1 );
                    if( index == -1 )
                    {
                        return null;
                    }
                    continue;
                }

                if( chars[index] == '\'' )
                {
                    int nextPos = indexOfChar( chars, index+1, '\'' );
                    if( nextPos == -1 )
                    {
                        return null;
                    }
                    // A closing quote must be followed directly by '!'. A quote at the very end
                    // throws, which the outer catch turns into null.
                    if( chars[nextPos+1] != '!' )
                    {
                        return null;
                    }
                    split = new String[2];
                    split[0] = new String( chars, index+1, nextPos-index-1 );
                    index = nextPos+2;
                    continue;
                }
                if( split == null )
                {
                    int endName = SheetObjectList.findValidNameEnd( chars, index, chars.length-1 );
                    // A findValidNameEnd result of 0 returns the single marker
                    // "INVALID_FIRST_CHAR" instead of null.
                    if( endName == 0 )
                    {
                        return new String[] {"INVALID_FIRST_CHAR"};
                    }
                    else if( endName == -1 )
                    {
                        try
                        {
                        	// The text is tried as a cell reference. If it parses, null is
                        	// returned; a NumberFormatException means the text is taken as a name.
                        	CcDocumentRowRange.parse( numberParser, chars, index, chars.length - index );
                            return null;
                        }
                        catch( NumberFormatException nfe )
                        {
                        	split = new String[1];
                            split[0] = source;
                            return split;
                        }
                    }
                    if( chars[endName] != '!' )
                    {
                        return null;
                    }
                    split = new String[2];
                    split[0] = new String( chars, index, ( endName - index ) );
                    index = endName+1;
                    continue;
                }
                else
                {
                    // After the sheet part, the name must run to the end of the text and must not
                    // parse as a cell reference.
                    int endName = SheetObjectList.findValidNameEnd( chars, index, chars.length-1 );
                    if( endName != -1 )
                    {
                        return null;
                    }
                    try
                    {
                    	CcDocumentRowRange.parse( numberParser, chars, index, chars.length - index );
                        return null;
                    }
                    catch( NumberFormatException nfe )
                    {
                        split[1] = new String( chars, index, ( chars.length-index ) );
                        return split;
                    }
                }
            }
            return split;
        }
        catch( Exception ex )
        {
            return null;
        }
    }

    private int skipSpaces( char[] chars, int index )
    {
        try
        {
            // Spaces that run to the end of the text overrun the array, and -1 is returned.
            while( chars[index] == ' ' )
            {
                index++;
            }
            return index;
        }
        catch( Exception ex )
        {
            return -1;
        }
    }

    private int indexOfChar( char[] chars, int index, char target )
    {
        try
        {
            // A missing target character overruns the array, and -1 is returned.
            while( chars[index] != target )
            {
                index++;
            }
            return index;
        }
        catch( Exception ex )
        {
            return -1;
        }
    }

    /*
        This method assigns the range 'mappedRange' to the name 'name', which may be
        scoped to a sheet ({SheetName}!{NameString}, only the current sheet is accepted)
        or to the document. If the name already exists, it is updated to reference the
        given range; otherwise a new name record is added.
    */
    public final int addNamedRange( String name, CellRange mappedRange ) throws EditException
    {
        String[] references = parseSheetReference( this, name );
        int sourceSheet;
        if( references == null )
        {
            return -1;
        }

        String sheetName;
        if( references.length == 1 )
        {
            sheetName = references[0];
            sourceSheet = 0;
        }
        else
        {
            sourceSheet = getSheetIndex( references[0] );
            // A sheet-qualified name is accepted only for the active sheet. Its stored scope is
            // that sheet's index plus one, while a bare name gets scope 0.
            if( getActiveSheetIndex() != sourceSheet )
            {
                return -1;
            }
            sheetName = references[1];
            sourceSheet = sourceSheet+1;
        }

        int index = indexOfName( sheetName, sourceSheet );

        // The range is made absolute before it becomes the name's formula.
        mappedRange.setAbsolute( true );

        byte[] formula = mappedRange.toFormula( this );

        // An existing name in the same scope is updated in place and keeps its index. Otherwise a
        // new record is appended.
        if( index != -1 )
        {
            SheetObjectList no = (SheetObjectList)getNameRecord( index );
            if( getNameRecord( index ).getFormula() == null )
            {
                getEditor().replaceFormula( new CellRange[1], no, formula, new CellRange[]{mappedRange} );
            }
            else
            {
                CellRange[] ranges = getFormulaParser().parseRefs( formula, getActiveSheetIndex() );
                getEditor().replaceFormula( ranges, no, formula, new CellRange[]{mappedRange} );
            }
            getNameRecord( index ).setFormula( formula );
            return index;
        }

        return addNameRecord( sheetName, formula, sourceSheet, (short)0 );
    }

  /**
    * Sets the name entry at the given index to the given object.
    * @param index  The name index.
    * @param entry  The entry object.
    *
    */
    public final void setNameEntry( int index, NameRecord entry )
    {
        super.setNameEntry( index, entry );
        refreshName( (SheetObjectList)entry );
    }

  /**
    * Adds the given name entry.
    * @param entry NameRecord
    * @return int
    *
    */
    public int addNameEntry( NameRecord entry )
    {
        return super.addNameEntry( entry );
    }

  /**
    * Adds a name, range, and sheet index to the document.  If a name object with the given
    * name already exists, its references are replaced with the new range.
    * @param name The object name.
    * @param index The sheet scope of the name.
    * @param mappedRange The range mapped to the name.
    * @return int
    *
    */
    public final int addNamedRangeAt( String name, int index, CellRange mappedRange ) throws EditException
    {
        int sid = indexOfName( name, index );

        mappedRange.setAbsolute( true );

        byte[] formula = mappedRange.toFormula( this );

        if( sid != -1 )
        {
            SheetObjectList no = (SheetObjectList)getNameRecord( sid );
            if( getNameRecord( sid ).getFormula() == null )
            {
                getEditor().replaceFormula( new CellRange[1], no, formula, new CellRange[]{mappedRange} );
            }
            else
            {
                CellRange[] ranges = getFormulaParser().parseRefs( formula, getActiveSheetIndex() );
                getEditor().replaceFormula( ranges, no, formula, new CellRange[]{mappedRange} );
            }

            return sid;
        }

        return addNameRecord( name, formula, index, (short)0 );
    }

  /**
    * Inserts a defined name record with the given name, formula, sheet index, and options into
    * the document.
    * @param name The name of the formula for reference.
    * @param formula   The formula vector to store to the name.
    * @param index     The sheet scope of the name.
    * @param options   The name options.
    * @return int      The offset at which the new record was stored.
    *
    */
    public final int addNameRecord( String name, byte[] formula, int index,
                                    short options )
    {
        NameRecord[] nuNames = new NameRecord[getNameRecordCount()+1];
        // The record array grows by one with the new record last, so the returned index equals the
        // old record count.
        System.arraycopy( getNameRecords(), 0, nuNames, 0, getNameRecordCount() );
        SheetObjectList no = new SheetObjectList( this, name, formula, index, options );
        nuNames[nuNames.length-1] = no;

        no.setScope( index );

        setNameRecords( nuNames );

        // The new name's references are registered right away.
        refreshName( (SheetObjectList)nuNames[nuNames.length-1] );

        return nuNames.length-1;
    }

  /**
    * Recalculates the references for the name formula at the given index.
    * @param nindex The index at which the name exists.
    *
    */
    public final void refreshNameFormula( int nindex )
    {
        SheetObjectList nameEntry = (SheetObjectList)getNameRecord( nindex );
        if( nameEntry.getFormula() == null )
        {
            return;
        }
        else
        {
            CellRange[] refs = getFormulaParser().parseRefs( nameEntry.getFormula(), getActiveSheetIndex() );
            editor.attachFormula( refs, nameEntry );
        }
    }

  /**
    * Updates the referenced cells for the given name.
    * @param name The name entry.
    *
    */
    public final void refreshName( SheetObjectList name )
    {
        CellChange empty;
        CellRange[] ranges;
        if( name.getFormula() == null )
        {
            // A name without a formula is registered with a single null range. Edit failures here
            // are ignored.
            empty = new CellChange( new CellRange[]{null}, name );
            try
            {
                getEditor().setCell( empty, true );
            }
            catch( EditException ee )
            {
            }
            return;
        }

        ranges = getFormulaParser().parseRefs( name.getFormula(), getActiveSheetIndex() );
        if( ranges != null )
        {
            CellChange cc = new CellChange( ranges, name );
            try
            {
                getEditor().setCell( cc, true );
            }
            catch( EditException ee )
            {
            }
        }
    }

  /**
    * Given a <b>CcDocumentRowRange</B> object describing a rectangular cell range, and the
    * sheet index <B>sheet</B>, this method returns the index of the first name record (if any)
    * whose formula refers to that range in the given sheet.
    *
    * @param sheet The sheet to which to restrict the search.
    * @param dr    The cell range to match (two coordinate pair).
    * @return int
    *
    */
    public final int findRangeMatch( int sheet, CcDocumentRowRange dr )
    {
        NameRecord[] names = getNameRecords();
        for( int i = 0; i < names.length; i++ )
        {
            byte[] formula = names[i].getFormula();
            if( formula != null )
            {
                if( DialogHost.refersTo( this, formula,
                                                                   sheet, dr.getFirstRow(), dr.getFirstColumn(),
                                                                   dr.getLastRow(), dr.getLastColumn() ) )
                {
                    return i;
                }
            }
        }

        return -1;
    }

  /**
    * Looks up the given name in the given sheet scope, falling back to the document scope,
    * and refreshes the references of the name found.
    * @param name The name to find.
    * @param index The sheet scope to search first.
    * @return int the index of the name, or -1 if it does not exist.
    *
    */
    public final int findOrCreateName( String name, int index )
    {
        // The given scope is tried first, then document scope 0. Nothing is added when neither has
        // the name, and -1 is returned.
        int decodedIndex = indexOfName( name, index );

        if( decodedIndex == -1 )
        {
            decodedIndex = indexOfName( name, 0 );
        }

        if( decodedIndex != -1 )
        {
            refreshNameFormula( decodedIndex );
        }

        return decodedIndex;
    }

  /**
    * Sets the given cell's style to a copy of its format with the given first value.
    * @param targetSheet The sheet to change.
    * @param row   The row to set.
    * @param col   The column to set.
    * @param xfIndex The style index to set.
    *
    */
    public final void setCellStyle( int targetSheet, int row, int col, short xfIndex )
    {
        CcFormatCellFormat xf = ( ( (SheetDocument)getSheet( targetSheet ) )).getCellFormat( row, col );
        CcFormatCellFormat xfp = new CcFormatCellFormat( xfIndex,
                                                xf.getFormatIndex(),
                                                xf.getProtection(),
                                                xf.getParentIndex(),
                                                xf.getHorizontalAlignment(),
                                                xf.getVerticalAlignment(),
                                                (short)( (byte)xf.getRotation() ),
                                                xf.getIndent(),
                                                xf.getTextDirection(),
                                                xf.getBorderLeft(),
                                                xf.getBorderRight(),
                                                xf.getBorderTop(),
                                                xf.getBorderBottom(),
                                                xf.getBorderLeftColor(),
                                                xf.getBorderRightColor(),
                                                xf.getBorderTopColor(),
                                                xf.getBorderBottomColor(),
                                                xf.getDiagonalColor(),
                                                xf.getDiagonalStyle(),
                                                xf.getDiagonalFlags(),
                                                xf.getFillPattern(),
                                                xf.getPatternColor(),
                                                xf.getBackgroundColor(),
                                                xf.isWrapText(),
                                                xf.isShrinkToFit(),
                                                xf.isLocked(),
                                                xf.isHidden() );
        // The new format is added to the format table, and the cell stores the index that the
        // table returns.
        short found = (short)getFormatTable().addFormat( xfp );
        getSheet( targetSheet ).setCellFormatIndex( row, col, found );
    }

 /**
   * Sets the given dialog options for use.
   * @param lastset <b>DlgOptions</b>
    * either null or a valid dialog settings object.
   *
   * @see com.tf.calc.dlgs.DlgOptions
   */
    public final void setDialogSettings( DlgOptions lastset )
    {
        dialogSettings = lastset;
    }

 /**
   * Retrieves the current dialog options for the document.
   * @return <i>DlgOptions</i>
   *
   * @see com.tf.calc.dlgs.DlgOptions
   */
    public final DlgOptions getDialogSettings()
    {
        return dialogSettings;
    }

    /* Returns the fill list with the given 1-based number, or null. */
    public final String[] getLabels( int seriesCount )
    {
		// The list number is 1-based; 1 returns the first list. Zero or less, missing fill data,
		// or too few lists give null.
		if( seriesCount <= 0){
			return null;
		}
		FillSeries lastEdit=getEditData();
		if( lastEdit==null){
			return null;
		}
		String[][] allLists=lastEdit.getAllLists();
		if( allLists.length < seriesCount ){
			return null;
		}
		return allLists[seriesCount-1];
    }

    /* Returns the formula of the name with the given name and scope, or null. */
    public byte[] getFormulaBytes( String seriesName, int seriesIndex )
    {
        NameRecord[] names = getNameRecords();
        for( int n = 0; n < names.length; n++ )
        {
            NameRecord name = names[n];
            // The first name found with the given name, ignoring case, and exactly this scope is
            // returned.
            if( name.getName().equalsIgnoreCase( seriesName ) && name.getScope() == seriesIndex )
            {
                return name.getFormula();
            }
        }
        return null;
    }
    
    // checks whether the sheet of the given cell holds a cell at its position
    public final boolean hasCellAt( CalcCell cv ) {
    	
    	int sheet = cv.getSheetIndex();
    	int row = cv.getRow();
    	int col = cv.getColumn();
    	SheetDocument sheetDocument = ( SheetDocument )getSheet( sheet );
    	
        // A missing sheet gives false.
        if( sheetDocument != null && sheetDocument.hasCell( row, col ) ){
            return true;
        }
        return false;

    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public final void setEditData( FillSeries edit )
    {
        editData = edit;
    }
    
    
  /**
   * Replaces the fill series data with a new, empty <b>FillSeries</b> object.
   *
   * @see com.tf.calc.edit.FillSeries
   */
    public final void resetEditData()
    {
        editData = new FillSeries();
    }

	public final FillSeries getEditData() {
        return editData;
	}
}
