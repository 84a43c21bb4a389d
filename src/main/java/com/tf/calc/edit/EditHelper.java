package com.tf.calc.edit;

// CellStateBackup 생성 시 전달되는 표시용 클래스
class EditHelper {
}
