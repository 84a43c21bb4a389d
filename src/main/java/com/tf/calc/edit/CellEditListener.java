package com.tf.calc.edit;

/**
 * Implemented by SelectionTracker, which widens its dirty range from each CellChange it receives.
 */
public interface CellEditListener {

    /**
     * 셀 데이터가 변화되었을 때 호출된다.
     *
     * @param change 변화 정보
     */
    public void onCellChanged(CellChange change);
}
