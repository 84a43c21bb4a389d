/*
 * Keeps a dependency index of formula records (CellChange) and keeps it correct while cells,
 * ranges, object lists, charts and sheets are edited, then drives recalculation in dependency
 * order. The index is this sparse array keyed by sheet. Each entry is a sparse array keyed by row,
 * holding lists of the records that reference that row or are owned by a cell in it. Floating,
 * linked and deleted-sheet records sit in side lists that are scanned linearly. setCell and
 * relinkCell wire precedent/dependent links and file records. Structural edits adjust, unlink and
 * relink records, then recheck circularity and recalculate through a level-ordered chain of
 * ChainNode objects. The cellMap hashtable is scratch space shared by the circularity search and
 * the chain builder, so those routines clear it before use.
 */
package com.tf.calc.edit;

import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.FormulaOwner;
import com.tf.calc.doc.SheetObjectList;
import com.tf.calc.util.SortableVector;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.SheetHost;
import com.tf.xcom.ccutil.ObjectList;
import com.tf.xcom.ccutil.SparseArray;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Keeps the links between formula cells and the sheet positions they refer to,
 * indexed by sheet and row, and updates them when cells, ranges or sheets change.
 */
public class FormulaRefUpdater extends SparseArray implements SheetHost {
   /**
    * Records with a sheet index of -1 are parked here by relinkCell instead of being filed in the
    * row index; adjustDeletedCells and the object-list relinking code add and drop entries.
    */
   private ObjectList deletedCells = new ObjectList();
   /**
    * Records whose isLinked() is true; registerCell keeps them out of the row index, so every
    * dependency lookup scans this list in full.
    */
   private ObjectList linkedCells = new ObjectList();
   /**
    * Floating records, kept out of the row index by registerCell and scanned linearly by every
    * lookup, much like linkedCells.
    */
   private ObjectList chartCells = new ObjectList();
   /**
    * Volatile records collected by relinkCell; recalcPending recalculates them when asked to
    * include volatile cells.
    */
   private ObjectList recalcCells = new ObjectList();
   /**
    * Records queued by addPending; recalcPending recalculates them and then replaces the list when
    * the calculation mode is non-zero.
    */
   private ObjectList pendingCells = new ObjectList();
   private CalcDocument doc;
   /**
    * Scratch map: the circularity search uses it as a visited set, recheckCircular uses it as a
    * collection, and the chain builder maps each record to its ChainNode.
    */
   private Hashtable cellMap = new Hashtable();
   /**
    * Latest record owned by a SheetObjectList that went through setCell or updateObjectList; the
    * object-list paths read it back right after doc.updateObjectRange and treat it as the list's
    * current record.
    */
   private CellChange lastCell;
   /**
    * Cleared while structural edits run; removeObjectList and updateObjectList only recalculate
    * when it is set.
    */
   private boolean updating = true;
   /**
    * Records flagged as changed: those with no precedents when linked, and dependents left with
    * one precedent when that precedent is unlinked; recalcChanged recalculates them.
    */
   private Vector changedCells = new Vector();
   /**
    * RecalcListener callbacks notified by recalcChain before each cell's owner recalculates.
    */
   private List listeners = new ArrayList(1);

   /**
    * The document supplies formula parsing, object range updates, the calculation options and the
    * active sheet index.
    */
   public FormulaRefUpdater(CalcDocument from) {
      this.doc = from;
   }

   /**
    * Queues a record for the next recalcPending call that runs with a non-zero calculation mode.
    */
   public final void addPending(CellChange cell) {
      this.pendingCells.add(cell);
   }

   private CellChange getCell(int sheet, int row, int index) {
      return (CellChange)((ObjectList)((ObjectList)this.get(sheet)).get(row)).get(index);
   }

   /**
    * Returns null when the sheet has no row index yet; otherwise returns the row's list, which may
    * itself be null when nothing is filed at that row.
    */
   private ObjectList getCellList(int sheet, int row) {
      if (this.get(sheet) != null) {
         return (ObjectList)((SparseArray)this.get(sheet)).get(row);
      }
      return null;
   }

   private SparseArray getRow(int sheet) {
      return (SparseArray)this.get(sheet);
   }

   /**
    * Unless the record allows circular references or force is set, a non-marking circularity check
    * runs first; if it finds a loop, lastCell is cleared and the record is never linked or filed.
    * Otherwise the record is relinked, and object-list records become lastCell so that later
    * object-list updates can find them.
    */
   public final void setCell(CellChange cell, boolean force) throws EditException {
      if (!cell.allowsCircular() && !force && this.hasCircularRef(cell, force)) {
         this.lastCell = null;
         throw new EditException();
      }

      this.relinkCell(cell, false | force);
      if (cell.getOwner() instanceof SheetObjectList) {
         this.lastCell = cell;
      }
   }

   /**
    * Files a record and links it to the others, returning true only when check is set and a
    * circular reference was found (the search then also marks the records in the loop). Volatile
    * and linked records are first added to their side lists.
    */
   private boolean relinkCell(CellChange cell, boolean check) {
      // Counts only live sheet indices, so a record is marked multi-sheet only when it is
      // registered on at least two real sheets.
      int sheetCount = 0;
      int[] sheets = cell.getSheetIndices();
      boolean circular = false;
      if (check && this.hasCircularRef(cell, true)) {
         circular = true;
      }

      if (cell.isVolatile()) {
         this.recalcCells.put(cell);
      }

      if (cell.isLinked()) {
         this.linkedCells.put(cell);
      }

      // With no sheet indices, only a record owned by a CalcCell is filed, under its owner's
      // sheet; other owners end up only in the side lists above.
      if (sheets.length == 0) {
         if (cell.getOwner() instanceof CalcCell) {
            int sheet = ((CalcCell)cell.getOwner()).getSheet();
            if (this.get(sheet) == null) {
               this.set(sheet, new SparseArray());
            }

            this.addToIndex(cell, sheet, this.getRow(sheet));
         }
      } else {
         // A -1 index parks the record in deletedCells; each other index registers it on that
         // sheet. For indices {2, -1, 3} it is parked once, registered on sheets 3 and 2,
         // sheetCount becomes 2, and the multi-sheet flag is set.
         for(int i = sheets.length - 1; i > -1; --i) {
            if (sheets[i] == -1) {
               this.deletedCells.put(cell);
            } else {
               this.registerCell(cell, sheets[i]);
               ++sheetCount;
            }
         }
      }

      cell.setMultiSheet(sheetCount > 1);
      this.attachToGroups(cell);
      // Object-list records are skipped here. A formula with no precedents is flagged changed and
      // queued for recalcChanged.
      if (!(cell.getOwner() instanceof SheetObjectList)) {
         if (cell.getPrecedents().length == 0) {
            cell.setChanged(true);
            this.changedCells.add(cell);
         }

         // Dependents already flagged changed, for example after their only precedent was
         // unlinked, are unflagged and removed from changedCells now that this record feeds them
         // again.
         for(int i = cell.getDependentCount() - 1; i > -1; --i) {
            if (cell.getDependent(i).isChanged()) {
               this.changedCells.remove(cell.getDependent(i));
               cell.getDependent(i).setChanged(false);
            }
         }
      }

      return circular;
   }

   /**
    * CalcCell owners are linked in both directions with the other records. Chart owners only gain
    * precedents: indexed cells they reference, plus linked and floating cells. The record is then
    * filed in the row index unless it is linked, and floating records go to chartCells instead.
    */
   private void registerCell(CellChange cell, int sheet) {
      if (cell.getOwner() instanceof CalcCell) {
         this.linkCalcCell(cell, (CalcCell)cell.getOwner());
      } else if (cell.getOwner() instanceof SeriesFormulaChart) {
         this.linkReferencedCells(cell, cell.getReferences());
         this.linkReferencedCells(cell, cell.getIndirectReferences());
         this.linkFormulaCellToChart(cell);
         this.linkChartToFloatingCells(cell);
      }

      if (this.get(sheet) == null) {
         this.set(sheet, new SparseArray());
      }

      if (!cell.isLinked()) {
         if (cell.isFloating()) {
            this.chartCells.put(cell);
         } else {
            this.addToIndex(cell, sheet, this.getRow(sheet));
         }
      }
   }

   /**
    * Order of linking: indexed records the formula references become precedents; linked and
    * floating records are checked both ways; finally records filed at the owner's own row that
    * refer to the owner become its dependents.
    */
   private void linkCalcCell(CellChange cell, CalcCell calcCell) {
      this.linkReferencedCells(cell, cell.getReferences());
      this.linkReferencedCells(cell, cell.getIndirectReferences());
      this.linkWithLinkedCells(cell, calcCell);
      this.linkWithFloatingCells(cell, calcCell);
      this.linkFromList(this.getCellList(calcCell.getSheet(), calcCell.getRow()), cell);
   }

   /**
    * For every area of every range, rows are clipped to the last indexed row of that sheet, and
    * each record found becomes a precedent of cell if cell refers to that record's CalcCell. For
    * example, an area over rows 5..1000 on a sheet whose last indexed row is 40 scans rows 5..40
    * only.
    */
   private void linkReferencedCells(CellChange cell, CellRange[] ranges) {
      for(int i = ranges.length - 1; i > -1; --i) {
         if (ranges[i] != null) {
            for(int area = ranges[i].getAreaCount() - 1; area > -1; --area) {
               int sheet = ranges[i].getSheet();
               if (this.get(sheet) != null) {
                  int lastRow = Math.min(ranges[i].getArea(area).getLastRow(), this.getRow(sheet).lastIndex());

                  for(int row = ranges[i].getArea(area).getFirstRow(); row <= lastRow; ++row) {
                     ObjectList list = this.getCellList(sheet, row);
                     if (list != null) {
                        for(int k = list.size() - 1; k > -1; --k) {
                           if (list.get(k) != null) {
                              this.linkIfReferenced((CellChange)list.get(k), cell);
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Reverse of linkReferencedCells: cell becomes a precedent of every record in the list that
    * refers to cell's own CalcCell.
    */
   private void linkFromList(ObjectList list, CellChange cell) {
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               this.linkIfReferenced(cell, (CellChange)list.get(i));
            }
         }
      }
   }

   /**
    * Casts every linked record's owner to CalcCell. Each pair is tested both ways, so the new cell
    * can become a dependent of a linked cell, a precedent of it, or both.
    */
   private void linkWithLinkedCells(CellChange cell, CalcCell calcCell) {
      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         CellChange other = (CellChange)this.linkedCells.get(i);
         if (other != null && cell != other) {
            CalcCell otherCell = (CalcCell)other.getOwner();
            if (cell.refersTo(otherCell.getSheet(), otherCell.getRow(), otherCell.getCol())) {
               other.addDependent(cell);
               cell.addPrecedent(other);
            }

            if (other.refersTo(calcCell.getSheet(), calcCell.getRow(), calcCell.getCol())) {
               cell.addDependent(other);
               other.addPrecedent(cell);
            }
         }
      }
   }

   /**
    * Chart records only consume values, so only the direction in which a linked cell feeds the
    * chart is tested.
    */
   private void linkFormulaCellToChart(CellChange cell) {
      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         CellChange other = (CellChange)this.linkedCells.get(i);
         if (other != null && cell != other) {
            CalcCell otherCell = (CalcCell)other.getOwner();
            if (cell.refersTo(otherCell.getSheet(), otherCell.getRow(), otherCell.getCol())) {
               other.addDependent(cell);
               cell.addPrecedent(other);
            }
         }
      }
   }

   /**
    * Only floating records owned by a CalcCell take part; each pair is tested both ways, as with
    * linked cells.
    */
   private void linkWithFloatingCells(CellChange cell, CalcCell calcCell) {
      for(int i = this.chartCells.size() - 1; i > -1; --i) {
         CellChange other = (CellChange)this.chartCells.get(i);
         if (other != null && cell != other && other.getOwner() instanceof CalcCell) {
            CalcCell otherCell = (CalcCell)other.getOwner();
            if (cell.refersTo(otherCell.getSheet(), otherCell.getRow(), otherCell.getCol())) {
               other.addDependent(cell);
               cell.addPrecedent(other);
            }

            if (other.refersTo(calcCell.getSheet(), calcCell.getRow(), calcCell.getCol())) {
               cell.addDependent(other);
               other.addPrecedent(cell);
            }
         }
      }
   }

   /**
    * One-directional counterpart for charts: a floating CalcCell record becomes a precedent of the
    * chart record when the chart refers to it.
    */
   private void linkChartToFloatingCells(CellChange cell) {
      for(int i = this.chartCells.size() - 1; i > -1; --i) {
         CellChange other = (CellChange)this.chartCells.get(i);
         if (other != null && cell != other && other.getOwner() instanceof CalcCell) {
            CalcCell otherCell = (CalcCell)other.getOwner();
            if (cell.refersTo(otherCell.getSheet(), otherCell.getRow(), otherCell.getCol())) {
               other.addDependent(cell);
               cell.addPrecedent(other);
            }
         }
      }
   }

   /**
    * Adds the edge source -> target only when source is owned by a CalcCell that target's formula
    * refers to; other owners never act as precedents here.
    */
   private void linkIfReferenced(CellChange source, CellChange target) {
      if (source.getOwner() instanceof CalcCell && target.refersToCell((CalcCell)source.getOwner())) {
         source.addDependent(target);
         target.addPrecedent(source);
      }
   }

   /**
    * Files the record under every row its references and indirect references cover on this sheet,
    * and under its owner's own row. A formula at row 10 that references rows 2..4 of its own sheet
    * ends up in the lists of rows 2, 3, 4 and 10.
    */
   private void addToIndex(CellChange cell, int sheet, SparseArray rows) {
      this.addToIndexRanges(cell, sheet, rows, cell.getReferences());
      this.addToIndexRanges(cell, sheet, rows, cell.getIndirectReferences());
      if (cell.getOwner() instanceof CalcCell) {
         CalcCell calcCell = (CalcCell)cell.getOwner();
         if (this.get(calcCell.getSheet()) == null) {
            this.set(calcCell.getSheet(), new SparseArray());
         }

         this.addToIndexColumns(cell, (SparseArray)this.get(calcCell.getSheet()), calcCell.getRow());
      }
   }

   /**
    * Only ranges on the given sheet are filed. Rows are not clipped here, so each row of a
    * matching area gets a list.
    */
   private void addToIndexRanges(CellChange cell, int sheet, SparseArray rows, CellRange[] ranges) {
      for(int i = ranges.length - 1; i > -1; --i) {
         if (ranges[i] != null) {
            for(int area = ranges[i].getAreaCount() - 1; area > -1; --area) {
               if (ranges[i].getSheet() == sheet) {
                  int lastRow = ranges[i].getArea(area).getLastRow();

                  for(int row = ranges[i].getArea(area).getFirstRow(); row <= lastRow; ++row) {
                     this.addToIndexColumns(cell, rows, row);
                  }
               }
            }
         }
      }
   }

   /**
    * Creates the row's list on first use before putting the record into it.
    */
   private void addToIndexColumns(CellChange cell, SparseArray rows, int row) {
      if (rows.get(row) == null) {
         rows.set(row, new ObjectList());
      }

      ((ObjectList)rows.get(row)).put(cell);
   }

   /**
    * Adds the record to each of its groups; unlinkAll undoes this when called with detachGroups.
    */
   private void attachToGroups(CellChange cell) {
      for(int i = cell.getGroupCount() - 1; i > -1; --i) {
         cell.getGroup(i).addItem(cell);
      }
   }

   /**
    * Only CalcCell owners that do not allow circular references are searched. The search finds a
    * formula that refers to its own cell, or a chain of dependents starting from the records that
    * refer to this cell and ending back at a cell this formula refers to. With mark set, the
    * record's circular flag is overwritten with the result; other owners then get false.
    */
   private boolean hasCircularRef(CellChange cell, boolean mark) {
      boolean circular = false;
      CellChange[] path = new CellChange[0];
      if (cell.getOwner() instanceof CalcCell && !cell.allowsCircular()) {
         CalcCell calcCell = (CalcCell)cell.getOwner();
         if (cell.refersTo(calcCell.getSheet(), calcCell.getRow(), calcCell.getCol())) {
            circular = true;
         }

         CellChange[] dependents = this.getDependents(calcCell.getSheet(), calcCell.getRow(), calcCell.getCol());
         // Cleared here because findCircular uses cellMap as its visited set for this search.
         this.cellMap.clear();

         for(int i = dependents.length - 1; i > -1; --i) {
            if (this.findCircular(cell, cell, dependents[i], path, mark)) {
               circular = true;
            }
         }
      }

      if (mark) {
         cell.setCircular(circular);
      }

      return circular;
   }

   /**
    * Depth-first search along dependent links. It succeeds as soon as current is a cell that root
    * refers to. Example: A1 holds =B1 and B1 holds =A1; starting from B1's record, root refers to
    * B1, so a loop is reported and, when marking, B1's record and every record on the path back
    * are flagged circular.
    */
   private boolean findCircular(CellChange root, CellChange parent, CellChange current, CellChange[] path, boolean mark) {
      boolean found = false;
      if (current.getOwner() instanceof CalcCell && root.refersToCell((CalcCell)current.getOwner())) {
         if (mark) {
            current.setCircular(true);
         }

         return true;
      }

      // Records already visited at a join point are not walked again and count as no loop.
      if (this.cellMap.get(current) != null) {
         return false;
      }

      // Only join points are remembered: records with several precedents, or with a single
      // precedent other than root while still referring to root's cell. Plain chains are therefore
      // walked again each time they are reached.
      if (current.getPrecedents().length > 1 || current.getPrecedents().length == 1 && current.getPrecedent(0) != root && current.refersToCell((CalcCell)root.getOwner())) {
         this.cellMap.put(current, current);
      }

      for(int i = current.getDependents().length - 1; i > -1; --i) {
         // An edge is followed unless both of its ends allow circular references.
         if ((!current.allowsCircular() || !current.getDependent(i).allowsCircular()) && this.findCircular(root, current, current.getDependent(i), path, mark)) {
            if (mark) {
               current.setCircular(true);
            }

            found = true;
         }
      }

      return found;
   }

   /**
    * Returns cells with other appended when cell is excluded and has at least one excluded
    * dependent, or when cell is not excluded but other is; otherwise returns cells unchanged.
    */
   private CellChange[] appendExcluded(CellChange cell, CellChange other, CellChange[] cells) {
      int excluded = 0;

      for(int i = cell.getDependents().length - 1; i > -1; --i) {
         if (cell.getDependent(i).isExcluded()) {
            ++excluded;
         }
      }

      if (cell.isExcluded() && excluded > 0 || !cell.isExcluded() && other.isExcluded()) {
         CellChange[] grown = new CellChange[cells.length + 1];
         System.arraycopy(cells, 0, grown, 0, cells.length);
         grown[cells.length] = other;
         cells = grown;
      }

      return cells;
   }

   /**
    * Collects records that refer to the exact position: those filed at that row plus any floating
    * or linked record that refers to it.
    */
   private CellChange[] getDependents(int sheet, int row, int col) {
      ObjectList list = this.getCellList(sheet, row);
      CellArrayList result = new CellArrayList();
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               CellChange cell = (CellChange)list.get(i);
               if (cell.refersTo(sheet, row, col)) {
                  result.add(cell);
               }
            }
         }
      }

      for(int i = this.chartCells.size() - 1; i > -1; --i) {
         if (this.chartCells.get(i) != null) {
            CellChange cell = (CellChange)this.chartCells.get(i);
            if (cell.refersTo(sheet, row, col)) {
               result.add(cell);
            }
         }
      }

      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         if (this.linkedCells.get(i) != null) {
            CellChange cell = (CellChange)this.linkedCells.get(i);
            if (cell.refersTo(sheet, row, col)) {
               result.add(cell);
            }
         }
      }

      return result.toArray();
   }

   /**
    * A record filed on several rows of the range is added only while scanning the row that
    * firstRowOf reports for it, so it is taken once from the row index. Floating and linked
    * records that refer to the range are added as well.
    */
   private CellChange[] getAffectedCells(CellRange range) {
      CellArrayList result = new CellArrayList();
      if (this.get(range.getSheet()) != null) {
         for(int area = range.getAreaCount() - 1; area > -1; --area) {
            Math.min(this.getRow(range.getSheet()).lastIndex(), range.getArea(area).getLastRow());

            for(int row = range.getArea(area).getFirstRow(); row <= range.getArea(area).getLastRow(); ++row) {
               ObjectList list = this.getCellList(range.getSheet(), row);
               if (list != null) {
                  for(int k = list.size() - 1; k > -1; --k) {
                     if (list.get(k) != null) {
                        CellChange cell = (CellChange)list.get(k);
                        if (row == cell.firstRowOf(range) && cell.refersToRange(range)) {
                           result.add(cell);
                        }
                     }
                  }
               }
            }
         }
      }

      for(int i = this.chartCells.size() - 1; i > -1; --i) {
         if (this.chartCells.get(i) != null) {
            CellChange cell = (CellChange)this.chartCells.get(i);
            if (cell.refersToRange(range)) {
               result.add(cell);
            }
         }
      }

      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         if (this.linkedCells.get(i) != null) {
            CellChange cell = (CellChange)this.linkedCells.get(i);
            if (cell.refersToRange(range)) {
               result.add(cell);
            }
         }
      }

      return result.toArray();
   }

   /**
    * With no seed cells, the result is the non-excluded indexed and floating records that refer to
    * the range, plus every linked record, with duplicates removed.
    */
   public final CellChange[] getCellsForRange(CellRange range) {
      return this.recalcRange(new CellChange[0], range);
   }

   /**
    * The result starts with the seed cells. For each seed owned by a CalcCell, the records at that
    * row and the floating records that refer to its exact position follow. Then come the
    * non-excluded records that refer to the range, and finally every linked record; toCellArray
    * then removes duplicates.
    */
   private CellChange[] recalcRange(CellChange[] cells, CellRange range) {
      Vector result = new Vector(cells.length * 2);

      for(int i = cells.length - 1; i > -1; --i) {
         result.add(cells[i]);
      }

      for(int i = cells.length - 1; i > -1; --i) {
         if (cells[i].getOwner() instanceof CalcCell) {
            CalcCell calcCell = (CalcCell)cells[i].getOwner();
            ObjectList list = this.getCellList(calcCell.getSheet(), calcCell.getRow());
            if (list != null) {
               for(int k = list.size() - 1; k > -1; --k) {
                  if (list.get(k) != null) {
                     CellChange cell = (CellChange)list.get(k);
                     if (cell.refersTo(calcCell.getSheet(), calcCell.getRow(), calcCell.getCol())) {
                        result.add(cell);
                     }
                  }
               }
            }

            for(int k = this.chartCells.size() - 1; k > -1; --k) {
               if (this.chartCells.get(k) != null) {
                  CellChange cell = (CellChange)this.chartCells.get(k);
                  if (cell.refersTo(calcCell.getSheet(), calcCell.getRow(), calcCell.getCol())) {
                     result.add(cell);
                  }
               }
            }
         }
      }

      // Row scanning is clipped to the sheet's last indexed row, and each record is taken only at
      // the row firstRowOf reports, as in getAffectedCells.
      if (this.get(range.getSheet()) != null) {
         for(int area = range.getAreaCount() - 1; area > -1; --area) {
            int lastRow = Math.min(this.getRow(range.getSheet()).lastIndex(), range.getArea(area).getLastRow());

            for(int row = range.getArea(area).getFirstRow(); row <= lastRow; ++row) {
               ObjectList list = this.getCellList(range.getSheet(), row);
               if (list != null) {
                  for(int k = list.size() - 1; k > -1; --k) {
                     if (list.get(k) != null) {
                        CellChange cell = (CellChange)list.get(k);
                        if (row == cell.firstRowOf(range) && cell.refersToRange(range) && !cell.isExcluded()) {
                           result.add(cell);
                        }
                     }
                  }
               }
            }
         }
      }

      for(int i = this.chartCells.size() - 1; i > -1; --i) {
         if (this.chartCells.get(i) != null) {
            CellChange cell = (CellChange)this.chartCells.get(i);
            if (cell.refersToRange(range) && !cell.isExcluded()) {
               result.add(cell);
            }
         }
      }

      this.addLinkedCells(result);
      return this.toCellArray(result.toArray());
   }

   /**
    * Appends each non-null linked record unconditionally, so linked cells are always part of the
    * cells to recalculate.
    */
   private void addLinkedCells(Vector cells) {
      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         if (this.linkedCells.get(i) != null) {
            cells.add(this.linkedCells.get(i));
         }
      }
   }

   // Copies the cells into a typed array, dropping later duplicates of the same cell.
   private CellChange[] toCellArray(Object[] objects) {
      int length = objects.length;
      CellChange[] cells = new CellChange[objects.length];

      // Walking from the end, each kept object is written from the back of the output and its
      // earlier copies are nulled, so its last occurrence survives. For [A, B, A] the result is
      // [null, B, A]; the null slot at the front is skipped later by buildChain.
      for(int i = objects.length - 1; i > -1; --i) {
         if (objects[i] != null) {
            --length;
            cells[length] = (CellChange)objects[i];

            for(int k = i - 1; k > -1; --k) {
               if (objects[i] == objects[k]) {
                  objects[k] = null;
               }
            }
         }
      }

      return cells;
   }

   /**
    * The records that refer to the range, ordered by dependency level through the same chain that
    * recalculate uses.
    */
   public final CellChange[] getDependentsOf(CellRange range) {
      return this.sortCells(this.getAffectedCells(range));
   }

   /**
    * For an object-list owner this returns the linked records followed by the list's cells in
    * reverse order. Otherwise it returns every non-null linked record with the cell itself last;
    * count starts at 1 to reserve that final slot.
    */
   private CellChange[] withCellList(CellChange cell) {
      int count = 1;
      if (cell.getOwner() instanceof SheetObjectList) {
         return this.prependLinkedCells(((SheetObjectList)cell.getOwner()).getCells());
      }

      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         if (this.linkedCells.get(i) != null) {
            ++count;
         }
      }

      CellChange[] cells = new CellChange[count];
      int index = 0;

      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         if (this.linkedCells.get(i) != null) {
            cells[index] = (CellChange)this.linkedCells.get(i);
            ++index;
         }
      }

      cells[index] = cell;
      return cells;
   }

   /**
    * Same prefix as withCellList, then any records filed at the row or floating that refer to the
    * exact position. The result feeds recalculate, so its order only seeds the chain and is not
    * final.
    */
   private CellChange[] collectDependents(CellChange cell, int sheet, int row, int col) {
      int count = 1;
      if (cell.getOwner() instanceof SheetObjectList) {
         return this.prependLinkedCells(((SheetObjectList)cell.getOwner()).getCells());
      }

      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         if (this.linkedCells.get(i) != null) {
            ++count;
         }
      }

      CellChange[] cells = new CellChange[count];
      int index = 0;

      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         if (this.linkedCells.get(i) != null) {
            cells[index] = (CellChange)this.linkedCells.get(i);
            ++index;
         }
      }

      cells[index] = cell;
      ObjectList list = this.getCellList(sheet, row);
      CellArrayList found = new CellArrayList();
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               CellChange other = (CellChange)list.get(i);
               if (other.refersTo(sheet, row, col)) {
                  found.add(other);
               }
            }
         }
      }

      for(int i = this.chartCells.size() - 1; i > -1; --i) {
         if (this.chartCells.get(i) != null) {
            CellChange other = (CellChange)this.chartCells.get(i);
            if (other.refersTo(sheet, row, col)) {
               found.add(other);
            }
         }
      }

      CellChange[] foundCells = found.toArray();
      CellChange[] result = new CellChange[cells.length + foundCells.length];
      System.arraycopy(cells, 0, result, 0, cells.length);
      System.arraycopy(foundCells, 0, result, cells.length, foundCells.length);
      return result;
   }

   /**
    * Linked records come first, then the given cells in reverse order: with one linked record L
    * and cells [X, Y], the result is [L, Y, X].
    */
   private CellChange[] prependLinkedCells(CellChange[] cells) {
      int length = cells.length;

      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         if (this.linkedCells.get(i) != null) {
            ++length;
         }
      }

      CellChange[] result = new CellChange[length];
      int index = 0;

      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         if (this.linkedCells.get(i) != null) {
            result[index] = (CellChange)this.linkedCells.get(i);
            ++index;
         }
      }

      for(int i = cells.length - 1; i > -1; --i) {
         result[index] = cells[i];
         ++index;
      }

      return result;
   }

   /**
    * True when any non-null range reports isWhole.
    */
   private boolean coversRange(CellRange[] ranges) {
      for(int i = ranges.length - 1; i > -1; --i) {
         if (ranges[i] != null && ranges[i].isWhole()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Removes every record filed at this row whose CalcCell sits exactly at (sheet, row, col); the
    * backward walk tolerates removeCellChange shrinking the list.
    */
   private void removeCellsAt(int sheet, int row, int col, boolean remove) {
      ObjectList list = this.getCellList(sheet, row);
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            CellChange cell = (CellChange)list.get(i);
            if (cell != null && cell.getOwner() instanceof CalcCell) {
               CalcCell calcCell = (CalcCell)cell.getOwner();
               if (calcCell.getSheet() == sheet && calcCell.getRow() == row && calcCell.getCol() == col) {
                  this.removeCellChange(cell, remove);
               }
            }
         }
      }
   }

   /**
    * The referenced ranges are taken by parsing the cell's current formula, and removeFormula
    * cleans those rows of the index.
    */
   public final void removeCell(CalcCell calcCell, boolean remove) {
      this.removeFormula(this.doc.getFormulaIndex().parseReferences(calcCell.getFormula(), calcCell.getSheet()), calcCell.getSheet(), calcCell.getRow(), calcCell.getCol(), remove);
   }

   /**
    * The loop either breaks with cell set to the matching record or ends with cell null, because
    * every non-matching entry resets it. The owner's row list is searched first, then linkedCells;
    * a match in each place is unlinked, each time with the references reparsed from the formula.
    */
   public final void removeFormulaAt(int sheet, int row, int col, boolean remove) {
      CalcCell calcCell = null;
      CellChange cell = null;
      ObjectList list = this.getCellList(sheet, row);
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               cell = (CellChange)list.get(i);
               if (cell.getOwner() instanceof CalcCell) {
                  calcCell = (CalcCell)cell.getOwner();
                  if (calcCell.getSheet() == sheet && calcCell.getRow() == row && calcCell.getCol() == col) {
                     break;
                  }

                  cell = null;
               } else {
                  cell = null;
               }
            }
         }

         if (cell != null) {
            this.unlinkCell(this.doc.getFormulaIndex().parseReferences(calcCell.getFormula(), calcCell.getSheet()), cell, remove);
         }
      }

      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         cell = (CellChange)this.linkedCells.get(i);
         if (cell != null && cell.getOwner() instanceof CalcCell) {
            calcCell = (CalcCell)cell.getOwner();
            if (calcCell.getSheet() == sheet && calcCell.getRow() == row && calcCell.getCol() == col) {
               break;
            }

            cell = null;
         } else {
            cell = null;
         }
      }

      if (cell != null) {
         this.unlinkCell(this.doc.getFormulaIndex().parseReferences(calcCell.getFormula(), calcCell.getSheet()), cell, remove);
      }
   }

   /**
    * Same search as removeFormulaAt, but uses the caller's ranges to decide which row lists the
    * record is removed from.
    */
   public final void removeFormula(CellRange[] ranges, int sheet, int row, int col, boolean remove) {
      CellChange cell = null;
      ObjectList list = this.getCellList(sheet, row);
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               cell = (CellChange)list.get(i);
               if (cell.getOwner() instanceof CalcCell) {
                  CalcCell calcCell = (CalcCell)cell.getOwner();
                  if (calcCell.getSheet() == sheet && calcCell.getRow() == row && calcCell.getCol() == col) {
                     break;
                  }

                  cell = null;
               } else {
                  cell = null;
               }
            }
         }

         if (cell != null) {
            this.unlinkCell(ranges, cell, remove);
         }
      }

      for(int i = this.linkedCells.size() - 1; i > -1; --i) {
         cell = (CellChange)this.linkedCells.get(i);
         if (cell != null && cell.getOwner() instanceof CalcCell) {
            CalcCell calcCell = (CalcCell)cell.getOwner();
            if (calcCell.getSheet() == sheet && calcCell.getRow() == row && calcCell.getCol() == col) {
               break;
            }

            cell = null;
         } else {
            cell = null;
         }
      }

      if (cell != null) {
         this.unlinkCell(ranges, cell, remove);
      }
   }

   /**
    * Order matters here. Dependents whose only precedent is this record are queued as changed. The
    * dependent array is copied before unlinkAll empties it. The record is then dropped from its
    * owner's row, the floating and linked lists and every row of the given ranges, clipped to the
    * indexed rows. Finally circularity is rechecked starting from the former dependents.
    */
   private final void unlinkCell(CellRange[] ranges, CellChange cell, boolean remove) {
      CalcCell calcCell = (CalcCell)cell.getOwner();
      ObjectList list = this.getCellList(calcCell.getSheet(), calcCell.getRow());
      CellChange[] dependents = new CellChange[cell.getDependents().length];

      for(int i = cell.getDependentCount() - 1; i > -1; --i) {
         CellChange dependent = cell.getDependent(i);
         if (dependent.getPrecedentCount() == 1) {
            dependent.setChanged(true);
            this.changedCells.add(dependent);
         }
      }

      if (cell.isChanged()) {
         cell.setChanged(false);
         this.changedCells.remove(cell);
      }

      System.arraycopy(cell.getDependents(), 0, dependents, 0, dependents.length);
      this.removeAndUnlink(list, cell, remove);
      this.removeAndUnlink(this.chartCells, cell, remove);
      this.removeAndUnlink(this.linkedCells, cell, remove);
      if (ranges != null) {
         for(int i = ranges.length - 1; i > -1; --i) {
            if (ranges[i] != null && this.get(ranges[i].getSheet()) != null) {
               for(int area = ranges[i].getAreaCount() - 1; area > -1; --area) {
                  int firstRow = Math.max(ranges[i].getArea(area).getFirstRow(), this.getRow(ranges[i].getSheet()).firstIndex());
                  int lastRow = Math.min(ranges[i].getArea(area).getLastRow(), this.getRow(ranges[i].getSheet()).lastIndex());

                  for(int row = firstRow; row <= lastRow; ++row) {
                     this.removeFromList(this.getCellList(ranges[i].getSheet(), row), cell);
                  }
               }
            }
         }
      }

      this.recheckCircular(dependents);
   }

   /**
    * unlinkAll runs after each removal. Only the first call finds links to remove; with remove
    * set, the record is also taken out of its groups.
    */
   private void removeAndUnlink(ObjectList list, CellChange cell, boolean remove) {
      this.removeFromList(list, cell);
      this.unlinkAll(cell, remove);
   }

   /**
    * Removes both sides of every edge. Each loop walks down from the last entry while entries are
    * being removed.
    */
   private void unlinkAll(CellChange cell, boolean detachGroups) {
      for(int i = cell.getDependents().length - 1; i > -1; --i) {
         cell.getDependent(i).removePrecedent(cell);
         cell.removeDependent(cell.getDependent(i));
      }

      for(int i = cell.getPrecedents().length - 1; i > -1; --i) {
         cell.getPrecedent(i).removeDependent(cell);
         cell.removePrecedent(cell.getPrecedent(i));
      }

      if (detachGroups) {
         for(int i = cell.getGroupCount() - 1; i > -1; --i) {
            if (cell.getGroup(i) != null) {
               cell.getGroup(i).removeItem(cell);
            }
         }
      }
   }

   /**
    * Removes every occurrence of the record; the size check guards against the list having shrunk
    * during the walk.
    */
   private void removeFromList(ObjectList list, CellChange cell) {
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (i < list.size() && list.get(i) == cell) {
               list.remove(i);
            }
         }
      }
   }

   /**
    * First clears circular flags from the given records and everything reachable through their
    * dependents, collecting the start records and join records in cellMap. It then reruns the
    * marking search from each collected record. The map is copied to an array first because
    * hasCircularRef clears cellMap.
    */
   private void recheckCircular(CellChange[] cells) {
      this.cellMap.clear();

      for(int i = cells.length - 1; i > -1; --i) {
         this.cellMap.put(cells[i], cells[i]);
         this.clearCircular(cells[i]);
      }

      CellChange[] collected = new CellChange[this.cellMap.size()];
      int count = 0;
      Enumeration elements = this.cellMap.elements();

      while(elements.hasMoreElements()) {
         collected[count] = (CellChange)elements.nextElement();
         ++count;
      }

      for(int i = collected.length - 1; i > -1; --i) {
         this.hasCircularRef(collected[i], true);
      }
   }

   /**
    * The recursion skips self-edges and dependents already in cellMap; records with several
    * precedents are added to cellMap here.
    */
   private void clearCircular(CellChange cell) {
      cell.setCircular(false);
      if (cell.getPrecedents().length > 1) {
         this.cellMap.put(cell, cell);
      }

      for(int i = cell.getDependents().length - 1; i > -1; --i) {
         if (cell.getDependent(i) != cell && this.cellMap.get(cell.getDependent(i)) == null) {
            this.clearCircular(cell.getDependent(i));
         }
      }
   }

   /**
    * Entries owned by the chart are removed outright; any other entry is told to drop its link to
    * the chart through unlinkChart.
    */
   private void detachChartInList(ObjectList list, SeriesFormulaChart chart) {
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (i < list.size() && list.get(i) != null) {
               CellChange cell = (CellChange)list.get(i);
               if (cell.getOwner() == chart) {
                  list.remove(i);
               } else {
                  cell.unlinkChart(chart);
               }
            }
         }
      }
   }

   /**
    * Only a chart with series references has anything filed to detach.
    */
   public final void removeChart(int sheet, SeriesFormulaChart chart) {
      if (chart.getSeriesReferences() != null) {
         this.detachChart(chart.getSeriesReferences(), chart);
      }
   }

   /**
    * Scans the rows of each range, clipped to the indexed rows, and then the floating and linked
    * lists. With null ranges nothing is touched, the side lists included.
    */
   private void detachChart(CellRange[] ranges, SeriesFormulaChart chart) {
      if (ranges != null) {
         for(int i = ranges.length - 1; i > -1; --i) {
            if (ranges[i] != null && this.get(ranges[i].getSheet()) != null) {
               for(int area = ranges[i].getAreaCount() - 1; area > -1; --area) {
                  int firstRow = Math.max(ranges[i].getArea(area).getFirstRow(), this.getRow(ranges[i].getSheet()).firstIndex());
                  int lastRow = Math.min(ranges[i].getArea(area).getLastRow(), this.getRow(ranges[i].getSheet()).lastIndex());

                  for(int row = firstRow; row <= lastRow; ++row) {
                     this.detachChartInList(this.getCellList(ranges[i].getSheet(), row), chart);
                  }
               }
            }
         }

         this.detachChartInList(this.chartCells, chart);
         this.detachChartInList(this.linkedCells, chart);
      }
   }

   /**
    * A positive count inserts; zero or negative deletes. For example, a count of 0 goes to
    * deleteCells.
    */
   public final void shiftCells(int sheet, CcDocumentRowRange range, int count, boolean rows) throws EditException {
      if (count > 0) {
         this.insertCells(sheet, range, count, rows);
      } else {
         this.deleteCells(sheet, range, count, rows);
      }
   }

   /**
    * updating stays cleared until all structures are shifted. Rows are walked upward from the
    * bottom, and expectedRow counts down alongside them; a record is classified only when its
    * firstRowInArea equals expectedRow. Inside records are adjusted before outside ones, then both
    * are checked for circularity. The side lists and deleted-sheet records follow, dependents of
    * the range are recalculated, and only then is the exception thrown.
    */
   public final void insertCells(int sheet, CcDocumentRowRange range, int count, boolean rows) throws EditException {
      boolean circular = false;
      SortableVector inside = new SortableVector();
      SortableVector outside = new SortableVector();
      this.updating = false;
      if (this.get(sheet) != null) {
         int expectedRow = Math.min(range.getLastRow(), this.getRow(sheet).lastIndex());
         int fromRow;
         int toRow;
         // For whole-row insertion the row index is opened first, and the scan window is shifted
         // to match. With first row 10, last row 20 and count 3, rows 10..12 are inserted and rows
         // 12..22 are scanned.
         if (rows && range.isFullRows()) {
            this.getRow(sheet).insertRange(range.getFirstRow(), range.getFirstRow() + count - 1);
            fromRow = range.getFirstRow() + count - 1;
            toRow = range.getLastRow() + count - 1;
         } else {
            fromRow = range.getFirstRow();
            toRow = range.getLastRow();
         }

         int lowRow = Math.max(fromRow, this.getRow(sheet).firstIndex());

         for(int row = Math.min(toRow, this.getRow(sheet).lastIndex()); row >= lowRow; --row) {
            ObjectList list = this.getCellList(sheet, row);
            if (list != null) {
               int size = list.size();

               for(int k = 0; k < size; ++k) {
                  if (list.get(k) != null) {
                     CellChange cell = (CellChange)list.get(k);
                     if (expectedRow == cell.firstRowInArea(sheet, range)) {
                        this.classifyCell(inside, outside, range, cell, rows);
                     }
                  }
               }
            }

            --expectedRow;
         }

         this.adjustSorted(inside, sheet, range, count, rows);
         this.adjustSorted(outside, sheet, range, count, rows);
         circular |= this.checkCircular(inside);
         circular |= this.checkCircular(outside);
      }

      circular |= this.insertCellsInList(this.chartCells, sheet, range, count, rows);
      circular |= this.insertCellsInList(this.linkedCells, sheet, range, count, rows);
      this.adjustDeletedCells(sheet, range, count, rows);
      this.updating = true;
      this.recalcDependents(new CellRange(sheet, range));
      if (circular) {
         throw new EditException();
      }
   }

   /**
    * For row operations, a record is inside when its CalcCell's column lies in the range, or when
    * it is owned by an object list. For column operations the owner's row is tested instead, and
    * duplicates are filtered out only in that branch.
    */
   private void classifyCell(SortableVector inside, SortableVector outside, CcDocumentRowRange range, CellChange cell, boolean rows) {
      if (rows) {
         if (cell.getOwner() instanceof CalcCell && range.containsCol(((CalcCell)cell.getOwner()).getCol()) || cell.getOwner() instanceof SheetObjectList) {
            inside.add(cell);
         } else {
            outside.add(cell);
         }
      } else if (cell.getOwner() instanceof CalcCell && range.containsRow(((CalcCell)cell.getOwner()).getRow()) || cell.getOwner() instanceof SheetObjectList) {
         if (!inside.contains(cell)) {
            inside.add(cell);
         }
      } else if (!outside.contains(cell)) {
         outside.add(cell);
      }
   }

   /**
    * After sorting, the leading entries whose string form is "-1" are adjusted first, in ascending
    * order; the remaining entries are adjusted from the last one down.
    */
   private void adjustSorted(SortableVector cells, int sheet, CcDocumentRowRange range, int count, boolean rows) {
      int start = 0;
      cells.sort();
      Object[] sorted = cells.toArray();

      while(sorted.length > 0 && sorted.length > start && sorted[start].toString().equals("-1")) {
         this.adjustCell(sheet, range, count, rows, (CellChange)sorted[start], false);
         ++start;
      }

      for(int i = sorted.length - 1; i >= start; --i) {
         this.adjustCell(sheet, range, count, rows, (CellChange)sorted[i], false);
      }
   }

   /**
    * Runs the marking search on every record so that all loops are flagged, and reports whether
    * any was found.
    */
   private boolean checkCircular(SortableVector cells) {
      boolean circular = false;
      Object[] array = cells.toArray();

      for(int i = array.length - 1; i > -1; --i) {
         circular |= this.hasCircularRef((CellChange)array[i], true);
      }

      return circular;
   }

   /**
    * Adjusts every record in the list that refers to the shifted area, then marks circularity on
    * those records. Dependents of the range are recalculated here, subject to the calculation
    * mode.
    */
   private boolean insertCellsInList(ObjectList list, int sheet, CcDocumentRowRange range, int count, boolean rows) {
      boolean circular = false;
      Vector adjusted = new Vector();
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               CellChange cell = (CellChange)list.get(i);
               if (cell.refersToArea(sheet, range)) {
                  adjusted.add(cell);
                  this.adjustCell(sheet, range, count, rows, cell, false);
               }
            }
         }
      }

      Object[] cells = adjusted.toArray();

      for(int i = cells.length - 1; i > -1; --i) {
         circular |= this.hasCircularRef((CellChange)cells[i], true);
      }

      this.recalcDependents(new CellRange(sheet, range));
      return circular;
   }

   /**
    * count is negative. For rows the deleted block is firstRow..firstRow-count-1: deleting 3 rows
    * at row 10 gives count -3 and rows 10..12. For columns the last column is computed the same
    * way. Deleted-sheet records are adjusted first. Records wholly inside the block are dropped,
    * and the records after it are then classified and adjusted.
    */
   public final void deleteCells(int sheet, CcDocumentRowRange range, int count, boolean rows) throws EditException {
      boolean circular = false;
      SortableVector inside = new SortableVector();
      SortableVector outside = new SortableVector();
      CellChange[] adjusted = new CellChange[0];
      this.updating = false;
      this.adjustDeletedCells(sheet, range, count, rows);
      if (this.get(sheet) != null) {
         int fromRow;
         int toRow;
         int lastCol;
         if (rows) {
            fromRow = range.getFirstRow();
            toRow = range.getFirstRow() - count - 1;
            lastCol = range.getLastCol();
         } else {
            fromRow = range.getFirstRow();
            toRow = range.getLastRow();
            lastCol = range.getFirstCol() - count - 1;
         }

         // The scan is clipped to the indexed rows. When the block lies beyond them, lowRow is
         // collapsed onto highRow so that the drop loop runs over a single row.
         int lowRow = Math.max(fromRow, this.getRow(sheet).firstIndex());
         int highRow = Math.min(toRow, this.getRow(sheet).lastIndex());
         if (lowRow > highRow) {
            lowRow = highRow;
         }

         int expectedRow = lowRow;
         // Set during the drop phase so that removeObjectList recalculates dependents as each
         // object list goes.
         this.updating = true;

         // Formulas lying inside the deleted block are dropped.
         for(int row = lowRow; row <= highRow; ++row) {
            ObjectList list = this.getCellList(sheet, row);
            if (list != null) {
               for(int k = list.size() - 1; k > -1; --k) {
                  if (list.get(k) != null) {
                     CellChange cell = (CellChange)list.get(k);
                     if (this.isInside(cell, sheet, fromRow, range.getFirstCol(), toRow, lastCol)) {
                        // The owner is shifted and recalculated before its record is removed.
                        // Members of a dropped object list are queued as outside records so that
                        // they are adjusted later. Groups are detached only for CalcCell owners.
                        cell.getOwner().shiftCells(sheet, range, count, rows);
                        cell.getOwner().recalculate();
                        if (cell.getOwner() instanceof SheetObjectList) {
                           CellChange[] members = ((SheetObjectList)cell.getOwner()).getCells();

                           for(int m = members.length - 1; m > -1; --m) {
                              outside.add(members[m]);
                           }
                        }

                        this.removeCellChange(cell, cell.getOwner() instanceof CalcCell);
                     }
                  }
               }
            }
         }

         // Second phase: from lowRow to the last indexed row, records are classified when their
         // firstRowBelowArea equals expectedRow, which counts up from lowRow.
         this.updating = false;
         int lastRow = this.getRow(sheet).lastIndex();

         for(int row = lowRow; row <= lastRow; ++row) {
            ObjectList list = this.getCellList(sheet, row);
            if (list != null) {
               int size = list.size();

               for(int k = 0; k < size; ++k) {
                  if (list.get(k) != null) {
                     CellChange cell = (CellChange)list.get(k);
                     if (expectedRow == cell.firstRowBelowArea(sheet, range)) {
                        this.classifyCell(inside, outside, range, cell, rows);
                     }
                  }
               }
            }

            ++expectedRow;
         }

         // Inside records are adjusted first, then outside records, and the returned array keeps
         // that order for the circularity pass and the final recalculation.
         adjusted = this.adjustAndAppend(outside, sheet, range, count, rows, this.adjustAndAppend(inside, sheet, range, count, rows, new CellChange[0]));

         for(int i = 0; i < adjusted.length; ++i) {
            circular |= this.hasCircularRef(adjusted[i], true);
         }
      }

      circular |= this.deleteCellsInList(this.chartCells, sheet, range, count, rows);
      circular |= this.deleteCellsInList(this.linkedCells, sheet, range, count, rows);
      this.updating = true;
      // Adjusted records, records pointing at them and records referring to the range are
      // recalculated, with linked records put in front.
      this.recalculate(this.prependLinkedCells(this.recalcRange(adjusted, new CellRange(sheet, range))));
      if (circular) {
         throw new EditException();
      }
   }

   /**
    * Only parked records that have group slots and a CalcCell owner inside the range on this sheet
    * are handled. When the top condition holds, the record leaves its groups and deletedCells.
    * Otherwise its owner's row (for row operations) or column is moved by count: inserting 2 rows
    * with the owner at row 7 moves it to row 9.
    */
   private void adjustDeletedCells(int sheet, CcDocumentRowRange range, int count, boolean rows) {
      if (this.deletedCells != null) {
         for(int i = this.deletedCells.size() - 1; i > -1; --i) {
            CellChange candidate = (CellChange)this.deletedCells.get(i);
            if (i < this.deletedCells.size() && this.deletedCells.get(i) != null) {
               CellChange cell = (CellChange)this.deletedCells.get(i);
               if (cell.getGroupSlotCount() > 0 && cell.getOwner() instanceof CalcCell) {
                  CalcCell calcCell = (CalcCell)cell.getOwner();
                  if (calcCell.getSheet() == sheet && range.contains(calcCell.getRow(), calcCell.getCol())) {
                     if (count < 0 && rows && calcCell.getRow() <= range.getFirstRow() - count || !rows && calcCell.getCol() <= range.getFirstCol() - count) {
                        for(int k = cell.getGroupSlotCount() - 1; k > -1; --k) {
                           cell.getGroup(k).removeItem(cell);
                        }

                        this.deletedCells.remove(i);
                     } else if (rows) {
                        calcCell.setRow(calcCell.getRow() + count);
                     } else {
                        calcCell.setCol(calcCell.getCol() + count);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Returns previous followed by the sorted cells, each adjusted in ascending order as it is
    * appended.
    */
   private CellChange[] adjustAndAppend(SortableVector cells, int sheet, CcDocumentRowRange range, int count, boolean rows, CellChange[] previous) {
      int length = previous.length;
      cells.sort();
      Object[] sorted = cells.toArray();
      CellChange[] result = new CellChange[length + sorted.length];
      System.arraycopy(previous, 0, result, 0, previous.length);

      for(int i = 0; i < sorted.length; ++i) {
         this.adjustCell(sheet, range, count, rows, (CellChange)sorted[i], false);
         result[length + i] = (CellChange)sorted[i];
      }

      return result;
   }

   /**
    * A CalcCell owner is inside when it sits in the rectangle on this sheet. Any other owner is
    * inside only when every reference area is on this sheet and within the rectangle; an owner
    * with no references counts as inside.
    */
   private boolean isInside(CellChange cell, int sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
      if (cell.getOwner() instanceof CalcCell) {
         CalcCell calcCell = (CalcCell)cell.getOwner();
         if (calcCell.getSheet() == sheet && calcCell.getRow() >= firstRow && calcCell.getRow() <= lastRow && calcCell.getCol() >= firstCol && calcCell.getCol() <= lastCol) {
            return true;
         }

         return false;
      }

      for(int i = cell.getReferenceCount() - 1; i > -1; --i) {
         if (cell.getReferenceAt(i) != null) {
            for(int area = cell.getReferenceAt(i).getAreaCount() - 1; area > -1; --area) {
               CcDocumentRowRange bounds = cell.getReferenceAt(i).getArea(area);
               if (cell.getReferenceAt(i).getSheet() != sheet || bounds.getFirstRow() < firstRow || bounds.getLastRow() > lastRow || bounds.getFirstCol() < firstCol || bounds.getLastCol() > lastCol) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * The deleted block is computed as in deleteCells. Records wholly inside are removed; for
    * object lists, members in the range are first shifted by count, and afterwards each member's
    * dependents are recalculated. Other records that refer to the area, or whose CalcCell lies in
    * the range, are adjusted and have their dependents recalculated at once.
    */
   private boolean deleteCellsInList(ObjectList list, int sheet, CcDocumentRowRange range, int count, boolean rows) {
      boolean circular = false;
      Vector adjusted = new Vector();
      CalcCell calcCell = null;
      if (list != null) {
         int lastRow;
         int lastCol;
         if (rows) {
            lastRow = range.getFirstRow() - count - 1;
            lastCol = range.getLastCol();
         } else {
            lastRow = range.getLastRow();
            lastCol = range.getFirstCol() - count - 1;
         }

         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               CellChange cell = (CellChange)list.get(i);
               if (cell.getOwner() instanceof CalcCell) {
                  calcCell = (CalcCell)cell.getOwner();
               }

               if (this.isInside(cell, sheet, range.getFirstRow(), range.getFirstCol(), lastRow, lastCol)) {
                  this.updating = false;
                  if (cell.getOwner() instanceof SheetObjectList) {
                     CellChange[] members = ((SheetObjectList)cell.getOwner()).getCells();

                     for(int m = members.length - 1; m > -1; --m) {
                        if (members[m].getOwner() instanceof CalcCell) {
                           calcCell = (CalcCell)members[m].getOwner();
                           if (calcCell.getSheet() == sheet && range.contains(calcCell.getRow(), calcCell.getCol())) {
                              if (rows) {
                                 calcCell.setRow(calcCell.getRow() + count);
                              } else {
                                 calcCell.setCol(calcCell.getCol() + count);
                              }
                           }
                        }
                     }
                  }

                  this.removeCellChange(cell, cell.getOwner() instanceof CalcCell);
                  if (cell.getOwner() instanceof SheetObjectList) {
                     CellChange[] members = ((SheetObjectList)cell.getOwner()).getCells();

                     for(int m = members.length - 1; m > -1; --m) {
                        if (members[m].getOwner() instanceof CalcCell) {
                           calcCell = (CalcCell)members[m].getOwner();
                           this.recalculate(this.collectDependents(members[m], calcCell.getSheet(), calcCell.getRow(), calcCell.getCol()));
                        } else {
                           this.recalculate(this.withCellList(members[m]));
                        }
                     }
                  }

                  this.updating = true;
               } else if (cell.refersToArea(sheet, range) || cell.getOwner() instanceof CalcCell && calcCell.getSheet() == sheet && range.contains(calcCell.getRow(), calcCell.getCol())) {
                  adjusted.add(cell);
                  this.adjustCell(sheet, range, count, rows, cell, false);
                  if (cell.getOwner() instanceof CalcCell) {
                     calcCell = (CalcCell)cell.getOwner();
                     this.recalculate(this.collectDependents(cell, calcCell.getSheet(), calcCell.getRow(), calcCell.getCol()));
                  } else {
                     this.recalculate(this.withCellList(cell));
                  }
               }
            }
         }
      }

      Object[] cells = adjusted.toArray();

      for(int i = cells.length - 1; i > -1; --i) {
         circular |= this.hasCircularRef((CellChange)cells[i], true);
      }

      return circular;
   }

   /**
    * The status from cell.adjust picks the path. For 2, 4 and 6, object lists are rebuilt and
    * other owners are unlinked for the range and relinked. For 1, 3, 5 and 7 the record is
    * unlinked for the range; a CalcCell owner is recalculated first and refreshed afterwards. For
    * 8 it is unlinked and relinked. Other values change nothing. The status is returned to the
    * caller.
    */
   private int adjustCell(int sheet, CcDocumentRowRange range, int count, boolean rows, CellChange cell, boolean remove) {
      int unusedIndex = 0;
      Object unusedOwner = null;
      int status = cell.adjust(this.doc, sheet, range, count, rows);
      if (status != 2 && status != 4 && status != 6) {
         if (status != 1 && status != 3 && status != 5 && status != 7) {
            if (status == 8) {
               this.removeForRange(cell, sheet, range, remove);
               this.relinkCell(cell, true);
            }
         } else if (cell.getOwner() instanceof CalcCell) {
            CalcCell calcCell = (CalcCell)cell.getOwner();
            this.recalculate(new CellChange[]{cell});
            this.removeForRange(cell, sheet, range, remove);
            cell.refresh();
         } else {
            this.removeForRange(cell, sheet, range, remove);
         }
      } else if (cell.getOwner() instanceof SheetObjectList) {
         int index = ((SheetObjectList)cell.getOwner()).getIndex();
         CellChange copy = (CellChange)cell.clone();
         this.removeForRange(cell, sheet, range, false);

         try {
            this.doc.updateObjectRange(((SheetObjectList)copy.getOwner()).getKey(), index, copy.getReferenceAt(0));
         } catch (EditException ignored) {
         }

         CellChange last = this.lastCell;
         SheetObjectList objectList = (SheetObjectList)last.getOwner();
         objectList.setIndex(index);
         objectList.setCells(((SheetObjectList)copy.getOwner()).getCells());
         this.relinkObjectCells(objectList.getCells(), objectList, last.getReferences(), false);

         for(int i = objectList.getCellCount() - 1; i > -1; --i) {
            // put returns a position that is removed again when it is not -1; relinkObjectCells
            // uses the same put-then-remove pairing on deletedCells.
            int position = this.deletedCells.put(objectList.getCell(i));
            if (position != -1) {
               this.deletedCells.remove(position);
            }
         }
      } else {
         this.removeForRange(cell, sheet, range, remove);
         this.relinkCell(cell, true);
      }

      return status;
   }

   /**
    * lastSheet is read before the sheet's slot is removed at the end. On the deleted sheet,
    * records owned there are removed and other records are moved down one sheet and recalculated
    * alone. Records on later sheets are then shifted and recalculated. Each record is handled only
    * at the row that firstRowOnSheet reports for the sheet being scanned.
    */
   public final void deleteSheet(int sheet) {
      int lastSheet = this.lastIndex();
      CellChange[] single = new CellChange[1];
      if (this.get(sheet) != null) {
         SparseArray rows = this.getRow(sheet);

         for(int row = rows.lastIndex(); row >= rows.firstIndex(); --row) {
            if (rows.get(row) != null) {
               ObjectList list = (ObjectList)rows.get(row);

               for(int k = list.size() - 1; k > -1; --k) {
                  if (list.get(k) != null) {
                     CellChange cell = (CellChange)list.get(k);
                     if (row == cell.firstRowOnSheet(sheet)) {
                        if (this.isOnSheet(cell, sheet)) {
                           this.removeCellChange(cell, true);
                        } else {
                           cell.shiftSheetIndex(sheet, -1);
                           cell.getOwner().shiftSheet(sheet, -1);
                           single[0] = cell;
                           this.recalculate(single);
                        }
                     }
                  }
               }
            }
         }
      }

      for(int other = sheet + 1; other <= lastSheet; ++other) {
         if (this.get(other) != null) {
            SparseArray rows = this.getRow(other);

            for(int row = rows.lastIndex(); row >= rows.firstIndex(); --row) {
               if (rows.get(row) != null) {
                  ObjectList list = (ObjectList)rows.get(row);

                  for(int k = list.size() - 1; k > -1; --k) {
                     if (list.get(k) != null) {
                        CellChange cell = (CellChange)list.get(k);
                        // A record that also refers to a sheet from the deleted one up to the
                        // previous sheet is skipped: it is filed on that earlier sheet and was
                        // handled there, and shifting it again would move its indices twice.
                        if (!cell.refersToSheets(sheet, other - 1) && row == cell.firstRowOnSheet(other)) {
                           cell.shiftSheetIndex(sheet, -1);
                           cell.getOwner().shiftSheet(sheet, -1);
                           cell.getOwner().recalculate();
                           if (cell.getOwner() instanceof SheetObjectList) {
                              SheetObjectList objectList = (SheetObjectList)cell.getOwner();

                              for(int m = objectList.getCells().length - 1; m > -1; --m) {
                                 objectList.getCell(m).getOwner().recalculate();
                              }

                              // An object list's sheet index follows the shift unless it is 0.
                              if (objectList.getIndex() != 0) {
                                 objectList.setIndex(objectList.getIndex() - 1);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // The side lists are processed before removeRange drops the sheet's slot, which moves every
      // later sheet's row index down by one.
      this.deleteSheetInList(this.chartCells, sheet, lastSheet);
      this.deleteSheetInList(this.linkedCells, sheet, lastSheet);
      this.removeRange(sheet, sheet);
   }

   /**
    * Records owned on the sheet or depending on it are removed. Others that refer to sheets from
    * this one onward are shifted down one and recalculated.
    */
   private void deleteSheetInList(ObjectList list, int sheet, int lastSheet) {
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               CellChange cell = (CellChange)list.get(i);
               if (!this.isOnSheet(cell, sheet) && !cell.dependsOnSheet(sheet)) {
                  if (cell.refersToSheets(sheet, lastSheet)) {
                     cell.shiftSheetIndex(sheet, -1);
                     cell.getOwner().shiftSheet(sheet, -1);
                     cell.getOwner().recalculate();
                     if (cell.getOwner() instanceof SheetObjectList) {
                        SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                        if (objectList.getIndex() != 0) {
                           objectList.setIndex(objectList.getIndex() - 1);
                        }
                     }
                  }
               } else {
                  this.removeCellChange(cell, true);
               }
            }
         }
      }
   }

   /**
    * Object lists count as on the sheet when every reference is on it; an object list with no
    * references therefore counts as on the sheet.
    */
   private boolean isOnSheet(CellChange cell, int sheet) {
      if (cell.getOwner() instanceof CalcCell && ((CalcCell)cell.getOwner()).getSheet() == sheet) {
         return true;
      }

      if (cell.getOwner() instanceof SeriesFormulaChart && ((SeriesFormulaChart)cell.getOwner()).getChart().getSheetIndex() == sheet) {
         return true;
      }

      if (cell.getOwner() instanceof SheetObjectList) {
         for(int i = cell.getReferenceCount() - 1; i > -1; --i) {
            if (cell.getReferenceAt(i).getSheet() != sheet) {
               return false;
            }
         }

         return true;
      }

      return false;
   }

   /**
    * Sheets are walked from the last down to the inserted index. A record also filed on a later
    * sheet is skipped because it was already shifted when that later sheet was visited.
    * insertRange then opens an empty slot at the new index.
    */
   public final void insertSheet(int sheet) {
      int lastSheet = this.lastIndex();

      for(int current = lastSheet; current >= sheet; --current) {
         if (this.get(current) != null) {
            SparseArray rows = this.getRow(current);

            for(int row = rows.lastIndex(); row >= rows.firstIndex(); --row) {
               if (rows.get(row) != null) {
                  ObjectList list = (ObjectList)rows.get(row);

                  for(int k = list.size() - 1; k > -1; --k) {
                     if (list.get(k) != null) {
                        CellChange cell = (CellChange)list.get(k);
                        if (!cell.refersToSheets(current + 1, lastSheet) && row == cell.firstRowOnSheet(current)) {
                           cell.shiftSheetIndex(sheet, 1);
                           cell.getOwner().shiftSheet(sheet, 1);
                           if (cell.getOwner() instanceof SheetObjectList) {
                              SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                              if (objectList.getIndex() != 0) {
                                 objectList.setIndex(objectList.getIndex() + 1);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      this.shiftRowsDown(this.chartCells, sheet, lastSheet);
      this.shiftRowsDown(this.linkedCells, sheet, lastSheet);
      this.insertRange(sheet, sheet);
   }

   /**
    * Side-list records that refer to the inserted sheet or a later one are shifted. Otherwise a
    * CalcCell owner at or after the inserted index has its sheet incremented directly.
    */
   private void shiftRowsDown(ObjectList list, int sheet, int lastSheet) {
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               CellChange cell = (CellChange)list.get(i);
               if (cell.refersToSheets(sheet, lastSheet)) {
                  cell.getOwner().shiftSheet(sheet, 1);
                  cell.shiftSheetIndex(sheet, 1);
                  if (cell.getOwner() instanceof SheetObjectList) {
                     SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                     if (objectList.getIndex() != 0) {
                        objectList.setIndex(objectList.getIndex() + 1);
                     }
                  }
               } else if (cell.getOwner() instanceof CalcCell) {
                  CalcCell calcCell = (CalcCell)cell.getOwner();
                  if (calcCell.getSheet() >= sheet) {
                     calcCell.setSheet(calcCell.getSheet() + 1);
                  }
               }
            }
         }
      }
   }

   /**
    * to is an insertion position, so moving onto the same sheet or onto the position right after
    * it does nothing. A forward move lowers to by one to get the final index: moving sheet 1 to
    * position 4 lands it at index 3. Owners still receive to + 1 in that case.
    */
   public final void moveSheet(int from, int to) {
      if (from != to && from + 1 != to) {
         if (from < to) {
            --to;
         }

         if (this.get(from) != null) {
            SparseArray rows = (SparseArray)this.get(from);

            for(int row = rows.lastIndex(); row >= rows.firstIndex(); --row) {
               if (rows.get(row) != null) {
                  ObjectList list = (ObjectList)rows.get(row);

                  for(int k = list.size() - 1; k > -1; --k) {
                     if (list.get(k) != null) {
                        CellChange cell = (CellChange)list.get(k);
                        if (row == cell.firstRowOnSheet(from)) {
                           cell.moveSheetIndex(from, to);
                           if (from < to) {
                              cell.getOwner().moveSheet(from, to + 1);
                              if (cell.getOwner() instanceof SheetObjectList) {
                                 SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                                 if (objectList.getIndex() != 0) {
                                    objectList.setIndex(to + 1);
                                 }
                              }
                           } else {
                              cell.getOwner().moveSheet(from, to);
                              if (cell.getOwner() instanceof SheetObjectList) {
                                 SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                                 if (objectList.getIndex() != 0) {
                                    objectList.setIndex(to + 1);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // The sheets passed over shift by one: a backward move pushes to..from-1 up, and a
         // forward move pulls from+1..to down. Records already handled on an earlier sheet are
         // skipped.
         if (from > to) {
            for(int current = from - 1; current >= to; --current) {
               if (this.get(current) != null) {
                  SparseArray rows = this.getRow(current);

                  for(int row = rows.lastIndex(); row >= rows.firstIndex(); --row) {
                     if (rows.get(row) != null) {
                        ObjectList list = (ObjectList)rows.get(row);

                        for(int k = list.size() - 1; k > -1; --k) {
                           if (list.get(k) != null) {
                              CellChange cell = (CellChange)list.get(k);
                              if (!cell.refersToSheets(current + 1, from) && row == cell.firstRowOnSheet(current)) {
                                 cell.moveSheetIndex(from, to);
                                 cell.getOwner().moveSheet(from, to);
                                 if (cell.getOwner() instanceof SheetObjectList) {
                                    SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                                    if (objectList.getIndex() != 0) {
                                       objectList.setIndex(objectList.getIndex() + 1);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         } else if (from < to) {
            for(int current = from + 1; current <= to; ++current) {
               if (this.get(current) != null) {
                  SparseArray rows = this.getRow(current);

                  for(int row = rows.lastIndex(); row >= rows.firstIndex(); --row) {
                     if (rows.get(row) != null) {
                        ObjectList list = (ObjectList)rows.get(row);

                        for(int k = list.size() - 1; k > -1; --k) {
                           if (list.get(k) != null) {
                              CellChange cell = (CellChange)list.get(k);
                              if (!cell.refersToSheets(from, current - 1) && row == cell.firstRowOnSheet(current)) {
                                 cell.moveSheetIndex(from, to);
                                 cell.getOwner().moveSheet(from, to + 1);
                                 if (cell.getOwner() instanceof SheetObjectList) {
                                    SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                                    if (objectList.getIndex() != 0) {
                                       objectList.setIndex(objectList.getIndex() - 1);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // The moved sheet's row index is carried to its new slot. An empty source only opens a
         // slot when to is still within the array.
         if (this.get(from) != null) {
            SparseArray moved = (SparseArray)this.get(from);
            this.removeRange(from, from);
            this.insertRange(to, to);
            this.set(to, moved);
         } else {
            this.removeRange(from, from);
            if (to <= this.lastIndex()) {
               this.insertRange(to, to);
            }
         }

         this.moveChartCells(this.chartCells, from, to);
         this.moveChartCells(this.linkedCells, from, to);
      }
   }

   /**
    * Every record in the list is moved, whether or not it refers to the moved sheet.
    */
   private void moveChartCells(ObjectList list, int from, int to) {
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               CellChange cell = (CellChange)list.get(i);
               cell.moveSheetIndex(from, to);
               if (from < to) {
                  cell.getOwner().moveSheet(from, to + 1);
               } else {
                  cell.getOwner().moveSheet(from, to);
               }

               if (cell.getOwner() instanceof SheetObjectList) {
                  SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                  if (objectList.getIndex() != 0) {
                     objectList.setIndex(to + 1);
                  }
               }
            }
         }
      }
   }

   /**
    * Takes the object list's record out of every list, clears the list's data and gives the record
    * a single null range, so relinkCell files it on no row. Members are relinked with their group
    * reference cleared, and dependents are recalculated only when updating is set.
    */
   public final void removeObjectList(CellRange[] ranges, SheetObjectList objectList) {
      if (ranges != null) {
         CellChange cell = this.takeOwnerCell(ranges, (FormulaOwner)objectList);
         if (cell != null) {
            CellRange[] cleared = new CellRange[1];
            cleared[0] = null;
            objectList.setData((byte[])null);
            cell.setReferences(cleared);
            this.relinkCell(cell, false);
            this.relinkObjectCells(objectList.getCells(), objectList, null, false);
            if (this.updating) {
               this.recalculate(this.withCellList(cell));
            }
         }
      }
   }

   /**
    * Ranges with a real sheet are searched row by row and then in the floating and linked lists;
    * ranges with sheet -1 are searched in deletedCells. Every match found is removed, and the last
    * one found is returned.
    */
   private CellChange takeOwnerCell(CellRange[] ranges, FormulaOwner owner) {
      CellChange found = null;
      Object unusedEntry = null;

      for(int i = ranges.length - 1; i > -1; --i) {
         if (ranges[i] != null && ranges[i].getSheet() != -1) {
            for(int area = ranges[i].getAreaCount() - 1; area > -1; --area) {
               for(int row = ranges[i].getArea(area).getFirstRow(); row <= ranges[i].getArea(area).getLastRow(); ++row) {
                  CellChange taken = this.takeFromList(this.getCellList(ranges[i].getSheet(), row), owner);
                  if (taken != null) {
                     found = taken;
                  }
               }
            }

            CellChange fromFloating = this.takeFromList(this.chartCells, owner);
            if (fromFloating != null) {
               found = fromFloating;
            }

            CellChange fromLinked = this.takeFromList(this.linkedCells, owner);
            if (fromLinked != null) {
               found = fromLinked;
            }
         } else {
            CellChange fromDeleted = this.takeFromList(this.deletedCells, owner);
            if (fromDeleted != null) {
               found = fromDeleted;
            }
         }
      }

      return found;
   }

   /**
    * Removes and returns the first match found from the end of the list, or null.
    */
   private CellChange takeFromList(ObjectList list, FormulaOwner owner) {
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (i < list.size() && list.get(i) != null) {
               CellChange cell = (CellChange)list.get(i);
               if (cell.getOwner() == owner) {
                  list.remove(i);
                  return cell;
               }
            }
         }
      }

      return null;
   }

   /**
    * The record is taken out, made lastCell, given the new data and references and relinked
    * without a check. Circularity is reported only from relinking the member cells against the new
    * range.
    */
   public final void updateObjectList(CellRange[] ranges, SheetObjectList objectList, byte[] data, CellRange[] newRanges) throws EditException {
      boolean circular = false;
      this.updating = false;
      CellChange cell = this.takeOwnerCell(ranges, (FormulaOwner)objectList);
      this.updating = true;
      if (cell != null) {
         this.lastCell = cell;
         objectList.setData(data);
         cell.setReferences(newRanges);
         this.relinkCell(cell, false);
         circular = this.relinkObjectCells(objectList.getCells(), objectList, newRanges, false);
         if (this.updating) {
            this.recalculate(this.withCellList(cell));
         }
      }

      if (circular) {
         throw new EditException();
      }
   }

   /**
    * Each member is unlinked and given the new group reference, kept out of deletedCells, and
    * relinked with a circularity check. With skipInside set, members inside the first range stay
    * unlinked; moveObjectListCell passes true.
    */
   private boolean relinkObjectCells(CellChange[] cells, SheetObjectList objectList, CellRange[] ranges, boolean skipInside) {
      boolean circular = false;

      for(int i = cells.length - 1; i > -1; --i) {
         this.resetGroupReference(cells[i], objectList, ranges);
         this.deletedCells.remove(this.deletedCells.put(cells[i]));
         if (skipInside && cells[i].getOwner() instanceof CalcCell) {
            CalcCell calcCell = (CalcCell)cells[i].getOwner();
            if (!ranges[0].contains(calcCell.getSheet(), calcCell.getRow(), calcCell.getCol())) {
               circular |= this.relinkCell(cells[i], true);
            }
         } else {
            circular |= this.relinkCell(cells[i], true);
         }
      }

      return circular;
   }

   /**
    * The record is unlinked with its groups kept. Each group slot pointing at this object list
    * then gets a clone of the first range, or null when no ranges are given.
    */
   private void resetGroupReference(CellChange cell, SheetObjectList objectList, CellRange[] ranges) {
      this.removeCellChange(cell, false);

      for(int i = cell.getGroupSlotCount() - 1; i > -1; --i) {
         if (cell.getGroup(i) == objectList) {
            if (ranges != null && ranges[0] != null) {
               cell.setGroupReference(i, (CellRange)ranges[0].clone());
            } else {
               cell.setGroupReference(i, (CellRange)null);
            }
         }
      }
   }

   /**
    * Dispatches on the owner type and removes the record for all of its references; with remove
    * set, CalcCell records also leave their groups.
    */
   public final void removeCellChange(CellChange cell, boolean remove) {
      if (cell.getOwner() instanceof CalcCell) {
         this.unlinkCell(cell.getAllReferences(), cell, remove);
      } else if (cell.getOwner() instanceof SheetObjectList) {
         this.removeObjectList(cell.getAllReferences(), (SheetObjectList)cell.getOwner());
      } else if (cell.getOwner() instanceof SeriesFormulaChart) {
         this.detachChart(cell.getAllReferences(), (SeriesFormulaChart)cell.getOwner());
      }
   }

   /**
    * Like removeCellChange but limited to the references within the given sheet and range; object
    * lists are also refreshed in the document.
    */
   private void removeForRange(CellChange cell, int sheet, CcDocumentRowRange range, boolean remove) {
      if (cell.getOwner() instanceof CalcCell) {
         this.unlinkCell(cell.getReferencesIn(sheet, range), cell, remove);
      } else if (cell.getOwner() instanceof SheetObjectList) {
         SheetObjectList objectList = (SheetObjectList)cell.getOwner();
         this.removeObjectList(cell.getReferencesIn(sheet, range), objectList);
         this.doc.refreshObject(objectList.getKey(), objectList.getIndex());
      } else if (cell.getOwner() instanceof SeriesFormulaChart) {
         this.detachChart(cell.getReferencesIn(sheet, range), (SeriesFormulaChart)cell.getOwner());
      }
   }

   /**
    * Finds CalcCell records whose owner now sits at (row, col) within the given ranges and unlinks
    * them for the old single-cell position. A new record is built from the reparsed formula; the
    * last one built is relinked with a check after the side lists are rebuilt.
    */
   public final void moveFormula(CellRange[] ranges, int sheet, int fromRow, int fromCol, int row, int col) throws EditException {
      boolean circular = false;
      CellChange rebuilt = null;
      if (ranges != null) {
         for(int i = ranges.length - 1; i > -1; --i) {
            if (this.get(ranges[i].getSheet()) != null) {
               for(int area = ranges[i].getAreaCount() - 1; area > -1; --area) {
                  for(int current = ranges[i].getArea(area).getFirstRow(); current <= ranges[i].getArea(area).getLastRow(); ++current) {
                     ObjectList list = this.getCellList(ranges[i].getSheet(), current);
                     if (list != null) {
                        for(int k = list.size() - 1; k > -1; --k) {
                           if (list.get(k) != null && ((CellChange)list.get(k)).getOwner() instanceof CalcCell) {
                              CalcCell calcCell = (CalcCell)((CellChange)list.get(k)).getOwner();
                              if (calcCell.getSheet() == sheet && calcCell.getRow() == row && calcCell.getCol() == col) {
                                 this.removeForRange((CellChange)list.get(k), sheet, new CcDocumentRowRange(fromRow, fromCol, fromRow, fromCol), true);
                                 rebuilt = this.doc.getFormulaIndex().createCellChange(calcCell.getFormula(), calcCell, calcCell.getSheet(), calcCell.getRow(), calcCell.getCol());
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         circular |= this.rebuildInList(this.chartCells, sheet, row, col);
         circular |= this.rebuildInList(this.linkedCells, sheet, row, col);
         if (rebuilt != null) {
            circular |= this.relinkCell(rebuilt, true);
         }
      }

      if (circular) {
         throw new EditException();
      }
   }

   /**
    * Each matching CalcCell record is removed completely and replaced by a freshly built record
    * that is relinked with a check.
    */
   private boolean rebuildInList(ObjectList list, int sheet, int row, int col) {
      boolean circular = false;
      if (list != null) {
         for(int i = list.size() - 1; i > -1; --i) {
            if (list.get(i) != null) {
               CellChange cell = (CellChange)list.get(i);
               if (cell.getOwner() instanceof CalcCell) {
                  CalcCell calcCell = (CalcCell)cell.getOwner();
                  if (calcCell.getSheet() == sheet && calcCell.getRow() == row && calcCell.getCol() == col) {
                     this.removeCellChange(cell, true);
                     circular |= this.relinkCell(this.doc.getFormulaIndex().createCellChange(calcCell.getFormula(), calcCell, calcCell.getSheet(), calcCell.getRow(), calcCell.getCol()), true);
                  }
               }
            }
         }
      }

      return circular;
   }

   /**
    * The direction is chosen by comparing the first rows of source and target. The
    * non-short-circuit | makes both side lists move even when a loop has already been found.
    * ignoreCircular suppresses the exception but not the marking.
    */
   public final void moveCells(int sheet, CcDocumentRowRange range, int targetSheet, CcDocumentRowRange targetRange, boolean ignoreCircular) throws EditException {
      boolean circular = false;
      if (this.get(sheet) != null) {
         if (this.get(targetSheet) == null) {
            this.set(targetSheet, new SparseArray());
         }

         if (range.getFirstRow() <= targetRange.getFirstRow()) {
            circular |= this.moveCellsForward(sheet, range, targetSheet, targetRange);
         } else {
            circular |= this.moveCellsBackward(sheet, range, targetSheet, targetRange);
         }
      }

      if (circular | this.moveCellsInList(this.chartCells, sheet, range, targetSheet, targetRange) | this.moveCellsInList(this.linkedCells, sheet, range, targetSheet, targetRange) && !ignoreCircular) {
         throw new EditException();
      }
   }

   /**
    * Source rows are walked bottom-up and each record is moved at its firstRowInArea, then flagged
    * as moved. The target pass moves records filed there that were not moved yet. All moved
    * records are relinked first and checked for circularity in a second loop, so the check sees
    * the fully relinked graph.
    */
   private boolean moveCellsForward(int sheet, CcDocumentRowRange range, int targetSheet, CcDocumentRowRange targetRange) {
      boolean circular = false;
      Vector moved = new Vector();
      int lowRow = Math.max(range.getFirstRow(), this.getRow(sheet).firstIndex());

      for(int row = Math.min(range.getLastRow(), this.getRow(sheet).lastIndex()); row >= lowRow; --row) {
         ObjectList list = this.getCellList(sheet, row);
         if (list != null) {
            // Moving a cell drops its entries from the row lists, so a copy of the list is walked.
            list = (ObjectList)list.clone();
            int size = list.size();

            for(int k = 0; k < size; ++k) {
               if (list.get(k) != null) {
                  CellChange cell = (CellChange)list.get(k);
                  if (row == cell.firstRowInArea(sheet, range)) {
                     this.moveCell(sheet, range, targetSheet, targetRange, cell, moved);
                     cell.setMoved(true);
                  }
               }
            }
         }
      }

      int lowTargetRow = Math.max(targetRange.getFirstRow(), this.getRow(targetSheet).firstIndex());

      for(int row = Math.min(targetRange.getLastRow(), this.getRow(targetSheet).lastIndex()); row >= lowTargetRow; --row) {
         ObjectList list = this.getCellList(targetSheet, row);
         if (list != null) {
            // Moving a cell drops its entries from the row lists, so a copy of the list is walked.
            list = (ObjectList)list.clone();
            int size = list.size();

            for(int k = 0; k < size; ++k) {
               if (list.get(k) != null) {
                  CellChange cell = (CellChange)list.get(k);
                  if (row == cell.firstRowInArea(targetSheet, targetRange) && !cell.isMoved()) {
                     this.moveCell(sheet, range, targetSheet, targetRange, cell, moved);
                  }
               }
            }
         }
      }

      Object[] cells = moved.toArray();

      for(int i = 0; i < cells.length; ++i) {
         this.relinkCell((CellChange)cells[i], true);
         ((CellChange)cells[i]).setMoved(false);
      }

      for(int i = 0; i < cells.length; ++i) {
         circular |= this.hasCircularRef((CellChange)cells[i], true);
      }

      return circular;
   }

   /**
    * Object lists and CalcCell records are collected into moved for relinking later; any other
    * owner is moved and relinked at once.
    */
   private void moveCell(int sheet, CcDocumentRowRange range, int targetSheet, CcDocumentRowRange targetRange, CellChange cell, Vector moved) {
      if (cell.getOwner() instanceof SheetObjectList) {
         this.moveObjectListCell(sheet, range, targetSheet, targetRange, cell, moved);
      } else if (cell.getOwner() instanceof CalcCell) {
         this.moveCalcCell(sheet, range, targetSheet, targetRange, cell, moved);
      } else {
         this.moveOtherCell(sheet, range, targetSheet, targetRange, cell, moved);
      }
   }

   /**
    * Mirrors the object-list path of adjustCell. The clone is moved, the document range is updated
    * and errors are ignored, then the list is rebuilt from lastCell. That record, not the
    * original, is collected for relinking.
    */
   private void moveObjectListCell(int sheet, CcDocumentRowRange range, int targetSheet, CcDocumentRowRange targetRange, CellChange cell, Vector moved) {
      int index = ((SheetObjectList)cell.getOwner()).getIndex();
      CellChange copy = (CellChange)cell.clone();
      this.removeCellChange(cell, false);
      copy.move(this.doc, sheet, range, targetSheet, targetRange);
      if (copy.getReferenceCount() > 0) {
         try {
            this.doc.updateObjectRange(((SheetObjectList)copy.getOwner()).getKey(), index, copy.getReferenceAt(0));
         } catch (EditException ignored) {
         }
      }

      CellChange last = this.lastCell;
      SheetObjectList objectList = (SheetObjectList)last.getOwner();
      objectList.setIndex(index);
      objectList.setCells(((SheetObjectList)copy.getOwner()).getCells());
      this.relinkObjectCells(objectList.getCells(), objectList, last.getReferences(), true);

      for(int i = objectList.getCellCount() - 1; i > -1; --i) {
         int position = this.deletedCells.put(objectList.getCell(i));
         if (position != -1) {
            this.deletedCells.remove(position);
         }
      }

      moved.add(last);
   }

   /**
    * Every record at the owner's old position is removed with groups detached before the record is
    * moved; it is relinked later by the caller.
    */
   private void moveCalcCell(int sheet, CcDocumentRowRange range, int targetSheet, CcDocumentRowRange targetRange, CellChange cell, Vector moved) {
      CalcCell calcCell = (CalcCell)cell.getOwner();
      this.removeCellsAt(calcCell.getSheet(), calcCell.getRow(), calcCell.getCol(), true);
      cell.move(this.doc, sheet, range, targetSheet, targetRange);
      moved.add(cell);
   }

   /**
    * Relinked right away and not added to moved, so it is not part of the caller's circularity
    * check.
    */
   private void moveOtherCell(int sheet, CcDocumentRowRange range, int targetSheet, CcDocumentRowRange targetRange, CellChange cell, Vector moved) {
      this.removeCellChange(cell, false);
      cell.move(this.doc, sheet, range, targetSheet, targetRange);
      this.relinkCell(cell, true);
   }

   /**
    * Same two passes as moveCellsForward, but rows are walked top-down.
    */
   private boolean moveCellsBackward(int sheet, CcDocumentRowRange range, int targetSheet, CcDocumentRowRange targetRange) {
      boolean circular = false;
      Vector moved = new Vector();
      int firstRow = Math.max(range.getFirstRow(), this.getRow(sheet).firstIndex());
      int lastRow = Math.min(range.getLastRow(), this.getRow(sheet).lastIndex());

      for(int row = firstRow; row <= lastRow; ++row) {
         ObjectList list = this.getCellList(sheet, row);
         if (list != null) {
            // Moving a cell drops its entries from the row lists, so a copy of the list is walked.
            list = (ObjectList)list.clone();
            int size = list.size();

            for(int k = 0; k < size; ++k) {
               if (list.get(k) != null) {
                  CellChange cell = (CellChange)list.get(k);
                  if (row == cell.firstRowInArea(sheet, range)) {
                     this.moveCell(sheet, range, targetSheet, targetRange, cell, moved);
                     cell.setMoved(true);
                  }
               }
            }
         }
      }

      int firstTargetRow = Math.max(targetRange.getFirstRow(), this.getRow(targetSheet).firstIndex());
      int lastTargetRow = Math.min(targetRange.getLastRow(), this.getRow(targetSheet).lastIndex());

      for(int row = firstTargetRow; row <= lastTargetRow; ++row) {
         ObjectList list = this.getCellList(targetSheet, row);
         if (list != null) {
            // Moving a cell drops its entries from the row lists, so a copy of the list is walked.
            list = (ObjectList)list.clone();
            int size = list.size();

            for(int k = 0; k < size; ++k) {
               if (list.get(k) != null) {
                  CellChange cell = (CellChange)list.get(k);
                  if (row == cell.firstRowInArea(targetSheet, targetRange) && !cell.isMoved()) {
                     this.moveCell(sheet, range, targetSheet, targetRange, cell, moved);
                  }
               }
            }
         }
      }

      Object[] cells = moved.toArray();

      for(int i = 0; i < cells.length; ++i) {
         this.relinkCell((CellChange)cells[i], true);
         ((CellChange)cells[i]).setMoved(false);
      }

      for(int i = 0; i < cells.length; ++i) {
         circular |= this.hasCircularRef((CellChange)cells[i], true);
      }

      return circular;
   }

   /**
    * Records in a side list that refer to the source area are moved; only object lists and
    * CalcCell records come back through moved for relinking and the circularity check.
    */
   private boolean moveCellsInList(ObjectList list, int sheet, CcDocumentRowRange range, int targetSheet, CcDocumentRowRange targetRange) {
      boolean circular = false;
      Vector moved = new Vector();
      if (list != null) {
         int size = list.size();

         for(int i = 0; i < size; ++i) {
            if (list.get(i) != null) {
               CellChange cell = (CellChange)list.get(i);
               if (cell.refersToArea(sheet, range)) {
                  this.moveCell(sheet, range, targetSheet, targetRange, cell, moved);
               }
            }
         }
      }

      Object[] cells = moved.toArray();

      for(int i = 0; i < cells.length; ++i) {
         this.relinkCell((CellChange)cells[i], true);
      }

      for(int i = 0; i < cells.length; ++i) {
         circular |= this.hasCircularRef((CellChange)cells[i], true);
      }

      return circular;
   }

   /**
    * Recalculates a snapshot of changedCells and returns true when it held at least one record.
    */
   public final boolean recalcChanged() {
      CellChange[] cells = new CellChange[this.changedCells.size()];

      for(int i = cells.length - 1; i > -1; --i) {
         cells[i] = (CellChange)this.changedCells.get(i);
      }

      this.recalculate(cells);
      return cells != null && cells.length != 0;
   }

   /**
    * Recalculates everything filed against the active sheet's full extent, plus floating and
    * linked records.
    */
   public final void recalcActiveSheet() {
      this.recalculate(this.getCellsForRange(new CellRange(this.doc.getActiveSheet(), 0, 0, CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN)));
   }

   /**
    * Volatile records are recalculated first when requested. Pending records are recalculated and
    * the queue replaced only when the calculation mode is non-zero; otherwise they stay queued.
    */
   public final void recalcPending(boolean includeVolatile) {
      if (includeVolatile) {
         CellChange[] cells = new CellChange[this.recalcCells.size()];

         for(int i = 0; i < cells.length; ++i) {
            cells[i] = (CellChange)this.recalcCells.get(i);
         }

         this.recalculate(cells);
      }

      if (this.doc.getOptions().getCalcMode() != 0) {
         CellChange[] cells = new CellChange[this.pendingCells.size()];

         for(int i = 0; i < cells.length; ++i) {
            cells[i] = (CellChange)this.pendingCells.get(i);
         }

         this.recalculate(cells);
         this.pendingCells = new ObjectList();
      }
   }

   /**
    * Does nothing when the calculation mode is 0.
    */
   public final void recalcDependents(CellRange range) {
      if (this.doc.getOptions().getCalcMode() != 0) {
         this.recalculate(this.getCellsForRange(range));
      }
   }

   // Orders the cells into dependency levels and recalculates them level by level.
   public final void recalculate(CellChange[] cells) {
      // cellMap maps each record to its ChainNode here, so leftovers from a circularity search are
      // cleared first. If B depends on A and both are given, A gets level 0 and B level 1, and A
      // is recalculated first.
      this.cellMap.clear();
      if (cells.length > 0) {
         ChainNode[] chain = this.buildChain(cells, new ChainNode[3]);
         if (chain[0] != null) {
            this.recalcChain(this.orderChain(chain)[0]);
         }
      }
   }

   // chain[0] is the head, chain[1] the node being expanded and chain[2] the tail.
   private ChainNode[] buildChain(CellChange[] cells, ChainNode[] chain) {
      // The first usable cell becomes the head at level 0. The others are inserted by level
      // through insertNode, which may return a new tail. Null and excluded cells are skipped, so a
      // head can stay null.
      for(int i = 0; i < cells.length; ++i) {
         if (cells[i] != null && !cells[i].isExcluded()) {
            if (chain[0] == null) {
               chain[0] = new ChainNode(0, cells[i]);
               chain[2] = chain[0];
               this.cellMap.put(cells[i], chain[0]);
            } else {
               chain[2] = this.insertNode(cells[i], chain[2]);
            }
         }
      }

      return chain;
   }

   /**
    * Raising a node's level can move the original head further down, so the head is found again by
    * following prev links, both before and after expansion.
    */
   private ChainNode[] orderChain(ChainNode[] chain) {
      while(chain[0].getPrev() != null) {
         chain[0] = chain[0].getPrev();
      }

      chain[1] = chain[0];

      // Each node is expanded with its dependents, which can append or move nodes. If the node now
      // after the current one has a higher level than the node that followed before, the walk
      // resumes at that earlier follower.
      do {
         ChainNode next = chain[1].getNext();
         chain[2] = this.expandNode(chain[1], chain[2]);
         if (next != null && next.getLevel() < chain[1].getNext().getLevel()) {
            chain[1] = next;
         } else {
            chain[1] = chain[1].getNext();
         }
      } while(chain[1] != null);

      while(chain[0].getPrev() != null) {
         chain[0] = chain[0].getPrev();
      }

      return chain;
   }

   /**
    * The level is one more than the highest level among precedents already in the chain, or 0 when
    * none are: precedents at levels 0 and 2 give level 3. The node goes after the last node,
    * searching back from the tail, whose level is not higher, which keeps the list sorted by
    * level.
    */
   private ChainNode insertNode(CellChange cell, ChainNode tail) {
      int level = 0;

      for(int i = cell.getPrecedents().length - 1; i > -1; --i) {
         ChainNode precedent = (ChainNode)this.cellMap.get(cell.getPrecedent(i));
         if (precedent != null && precedent.getLevel() >= level) {
            level = precedent.getLevel() + 1;
         }
      }

      ChainNode created = new ChainNode(level, cell);
      ChainNode anchor;

      for(anchor = tail; anchor.getLevel() > created.getLevel(); anchor = anchor.getPrev()) {
      }

      if (anchor.getNext() != null) {
         anchor.getNext().setPrev(created);
         created.setNext(anchor.getNext());
      }

      anchor.setNext(created);
      created.setPrev(anchor);
      this.cellMap.put(created.getCell(0), created);
      if (created.getNext() == null) {
         tail = created;
      }

      return this.raiseDependents(created, tail);
   }

   /**
    * Dependents already in the chain at a level not above this node's are set to this level plus
    * one, unlinked, and reinserted before the first later node with a higher level, or at the
    * tail.
    */
   private ChainNode raiseDependents(ChainNode node, ChainNode tail) {
      int level = node.getLevel();

      for(int i = node.getCell(0).getDependents().length - 1; i > -1; --i) {
         ChainNode dependent = (ChainNode)this.cellMap.get(node.getCell(0).getDependent(i));
         if (dependent != null && dependent.getLevel() <= level) {
            dependent.setLevel(level + 1);

            ChainNode anchor;
            for(anchor = node; anchor != null && anchor.getLevel() <= dependent.getLevel(); anchor = anchor.getNext()) {
            }

            if (dependent.getNext() != null) {
               dependent.getNext().setPrev(dependent.getPrev());
            }

            if (dependent.getPrev() != null) {
               dependent.getPrev().setNext(dependent.getNext());
            }

            if (anchor == null) {
               dependent.setNext((ChainNode)null);
               dependent.setPrev(tail);
               tail.setNext(dependent);
               tail = dependent;
            } else {
               dependent.setNext(anchor);
               dependent.setPrev(anchor.getPrev());
               anchor.getPrev().setNext(dependent);
               anchor.setPrev(dependent);
            }
         }
      }

      return tail;
   }

   /**
    * Nodes are processed in chain order and cells within a node in array order; when listeners
    * exist, each is notified before every cell's owner recalculates.
    */
   private void recalcChain(ChainNode node) {
      for(; node != null; node = node.getNext()) {
         if (this.listeners.size() > 0) {
            for(int i = 0; i < node.getCells().length; ++i) {
               CellChange cell = node.getCell(i);

               for(int k = 0; k < this.listeners.size(); ++k) {
                  ((RecalcListener)this.listeners.get(k)).onRecalc(cell);
               }

               cell.getOwner().recalculate();
            }
         } else {
            for(int i = 0; i < node.getCells().length; ++i) {
               node.getCell(i).getOwner().recalculate();
            }
         }
      }
   }

   /**
    * Each non-excluded dependent not yet in the chain joins this node when it has exactly one
    * precedent, so it runs right after its source. With several precedents it gets a new node at
    * the tail's level. If it is already in the chain at a level not above this node, it is raised
    * and moved. Example: A feeds B (only A) and C (A and D); B joins A's node and C goes to the
    * tail.
    */
   private ChainNode expandNode(ChainNode node, ChainNode tail) {
      for(int i = 0; i < node.getCells().length; ++i) {
         CellChange cell = node.getCell(i);

         for(int k = 0; k < cell.getDependents().length; ++k) {
            CellChange dependent = cell.getDependent(k);
            if (!dependent.isExcluded()) {
               ChainNode existing = (ChainNode)this.cellMap.get(dependent);
               if (dependent.getPrecedents().length == 1 && existing == null) {
                  node.addCell(dependent);
               } else if (existing == null) {
                  tail.setNext(new ChainNode(tail.getLevel(), dependent));
                  tail.getNext().setPrev(tail);
                  tail = tail.getNext();
                  tail.setNext((ChainNode)null);
                  this.cellMap.put(dependent, tail);
               } else if (node.getLevel() >= existing.getLevel()) {
                  existing.setLevel(node.getLevel() + 1);
                  tail = this.moveNode(existing, node.getNext(), tail);
               }
            }
         }
      }

      return tail;
   }

   /**
    * The anchor advances to the first node whose level is above the moved node's. The node is
    * unlinked, updating the tail if it was the tail, and reinserted before that anchor or at the
    * end. Its dependents are then raised in turn.
    */
   private ChainNode moveNode(ChainNode node, ChainNode anchor, ChainNode tail) {
      for(; anchor != null && node.getLevel() >= anchor.getLevel(); anchor = anchor.getNext()) {
      }

      if (node.getNext() != null) {
         node.getNext().setPrev(node.getPrev());
      }

      if (node.getPrev() != null) {
         node.getPrev().setNext(node.getNext());
         if (node == tail) {
            tail = node.getPrev();
         }
      }

      if (anchor == null) {
         node.setPrev(tail);
         node.setNext((ChainNode)null);
         tail.setNext(node);
         tail = node;
      } else {
         if (node == tail) {
            tail = node.getPrev();
         }

         node.setPrev(anchor.getPrev());
         node.setNext(anchor);
         anchor.getPrev().setNext(node);
         anchor.setPrev(node);
      }

      return this.raiseNodeDependents(node, tail);
   }

   /**
    * Every cell in the node pushes its in-chain dependents to at least one level above it;
    * moveNode calls back here, so the raise spreads down the dependency graph.
    */
   private ChainNode raiseNodeDependents(ChainNode node, ChainNode tail) {
      int count = node.getCellCount();

      for(int i = 0; i < count; ++i) {
         CellChange cell = node.getCell(i);
         CellChange[] dependents = cell.getDependents();
         int dependentCount = cell.getDependentCount();

         for(int k = 0; k < dependentCount; ++k) {
            ChainNode dependentNode = (ChainNode)this.cellMap.get(dependents[k]);
            if (dependentNode != null && node.getLevel() >= dependentNode.getLevel()) {
               dependentNode.setLevel(node.getLevel() + 1);
               tail = this.moveNode(dependentNode, node.getNext(), tail);
            }
         }
      }

      return tail;
   }

   /**
    * Uses the same level ordering as recalculate but collects the cells in order instead of
    * recalculating them. The input is returned unchanged when it is empty or when no cell could
    * head the chain.
    */
   private CellChange[] sortCells(CellChange[] cells) {
      this.cellMap.clear();
      if (cells.length > 0) {
         CellArrayList sorted = new CellArrayList();
         ChainNode[] chain = this.buildChain(cells, new ChainNode[3]);
         if (chain[0] != null) {
            ChainNode[] ordered = this.orderChain(chain);

            while(ordered[0] != null) {
               for(int i = 0; i < ordered[0].getCells().length; ++i) {
                  sorted.add(ordered[0].getCell(i));
               }

               ordered[0] = ordered[0].getNext();
            }

            return sorted.toArray();
         }

         return cells;
      }

      return cells;
   }

   /**
    * For each row of the range, records whose references collapse are refiled. Object lists have
    * their data cleared, the document range updated and their members relinked through lastCell.
    * Other records are relinked with a check, and the first loop found throws at once, leaving the
    * remaining rows unprocessed.
    */
   public final void deleteRange(int sheet, CcDocumentRowRange range) throws EditException {
      SparseArray rows = this.getRow(sheet);
      if (rows != null) {
         for(int row = range.getFirstRow(); row <= range.getLastRow(); ++row) {
            ObjectList list = (ObjectList)rows.get(row);
            if (list != null) {
               for(int i = list.size() - 1; i > -1; --i) {
                  CellChange cell = (CellChange)list.get(i);
                  if (cell != null && this.collapseReferences(cell, sheet, range)) {
                     if (cell.getOwner() instanceof SheetObjectList) {
                        ((SheetObjectList)cell.getOwner()).setData((byte[])null);

                        try {
                           this.doc.updateObjectRange(((SheetObjectList)cell.getOwner()).getKey(), ((SheetObjectList)cell.getOwner()).getIndex(), cell.getReferenceAt(0));
                        } catch (EditException ignored) {
                        }

                        CellChange last = this.lastCell;
                        SheetObjectList objectList = (SheetObjectList)last.getOwner();
                        this.relinkObjectCells(objectList.getCells(), objectList, last.getReferences(), false);

                        for(int k = objectList.getCellCount() - 1; k > -1; --k) {
                           int position = this.deletedCells.put(objectList.getCell(k));
                           if (position != -1) {
                              this.deletedCells.remove(position);
                           }
                        }
                     } else if (this.relinkCell(cell, true)) {
                        throw new EditException();
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Indirect references are only collapsed when the direct ones changed nothing, because the &&
    * stops at the first change. On any change the owner clears the area.
    */
   private boolean collapseReferences(CellChange cell, int sheet, CcDocumentRowRange range) {
      if (!this.collapseReferencesIn(cell, sheet, range, cell.getReferences()) && !this.collapseReferencesIn(cell, sheet, range, cell.getIndirectReferences())) {
         return false;
      }

      cell.getOwner().clearArea(sheet, range);
      return true;
   }

   /**
    * For areas on this sheet: a covered single-cell area becomes the range's top-left cell, and
    * covered multi-cell areas are left alone. With isRowBand, an overlapping area that starts
    * below the range has its first row raised to the range's; a range at rows 3..10 turns an area
    * at rows 5..20 into 3..20. Columns work the same way with isColumnBand. Before the first
    * change the record is unlinked, and an object list's data is copied and restored because
    * removal clears it.
    */
   private boolean collapseReferencesIn(CellChange cell, int sheet, CcDocumentRowRange range, CellRange[] ranges) {
      boolean changed = false;

      for(int i = ranges.length - 1; i > -1; --i) {
         if (ranges[i] != null && sheet == ranges[i].getSheet()) {
            for(int area = ranges[i].getAreaCount() - 1; area > -1; --area) {
               if (range.covers(ranges[i].getArea(area))) {
                  if (ranges[i].getArea(area).isSingleCell()) {
                     if (!changed) {
                        if (cell.getOwner() instanceof SheetObjectList) {
                           SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                           byte[] data = new byte[objectList.getData().length];
                           System.arraycopy(objectList.getData(), 0, data, 0, data.length);
                           this.removeCellChange(cell, false);
                           objectList.setData(data);
                           cell.setReferences(ranges);
                        } else {
                           this.removeCellChange(cell, false);
                        }
                     }

                     ranges[i].getArea(area).set(range.getFirstRow(), range.getFirstCol(), range.getFirstRow(), range.getFirstCol());
                     changed = true;
                  }
               } else if (range.isRowBand() && range.overlapsRows(ranges[i].getArea(area))) {
                  if (range.getFirstRow() < ranges[i].getArea(area).getFirstRow()) {
                     if (!changed) {
                        if (cell.getOwner() instanceof SheetObjectList) {
                           SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                           byte[] data = new byte[objectList.getData().length];
                           System.arraycopy(objectList.getData(), 0, data, 0, data.length);
                           this.removeCellChange(cell, false);
                           objectList.setData(data);
                           cell.setReferences(ranges);
                        } else {
                           this.removeCellChange(cell, false);
                        }
                     }

                     ranges[i].getArea(area).setFirstRow(range.getFirstRow());
                     changed = true;
                  }
               } else if (range.isColumnBand() && range.overlapsCols(ranges[i].getArea(area)) && range.getFirstCol() < ranges[i].getArea(area).getFirstCol()) {
                  if (!changed) {
                     if (cell.getOwner() instanceof SheetObjectList) {
                        SheetObjectList objectList = (SheetObjectList)cell.getOwner();
                        byte[] data = new byte[objectList.getData().length];
                        System.arraycopy(objectList.getData(), 0, data, 0, data.length);
                        this.removeCellChange(cell, false);
                        objectList.setData(data);
                        cell.setReferences(ranges);
                     } else {
                        this.removeCellChange(cell, false);
                     }
                  }

                  ranges[i].getArea(area).setFirstCol(range.getFirstCol());
                  changed = true;
               }
            }
         }
      }

      return changed;
   }

   /**
    * Exposes the shared scratch map, whose contents reflect whichever operation used it last.
    */
   public Hashtable getCellMap() {
      return this.cellMap;
   }

   /**
    * Listeners are appended without a duplicate check; removeListener drops only the first
    * identical entry.
    */
   public void addListener(RecalcListener listener) {
      this.listeners.add(listener);
   }

   public void removeListener(RecalcListener listener) {
      for(int i = 0; i < this.listeners.size(); ++i) {
         if (this.listeners.get(i) == listener) {
            this.listeners.remove(i);
            break;
         }
      }
   }
}
