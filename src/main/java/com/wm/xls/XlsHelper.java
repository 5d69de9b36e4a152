package com.wm.xls;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class XlsHelper {

    /**
     * Builds a one-sheet .xls workbook. getName is read before process runs, and the workbook is
     * returned unsaved.
     */
    public static Workbook create(final SheetCreater creater) {
        // Create a Workbook
        Workbook wb = new HSSFWorkbook(); // new HSSFWorkbook() for generating `.xls` file

        // Create a Sheet
        Sheet sheet = wb.createSheet(creater.getName());

        // process our sheet
        creater.process(wb, sheet);

        return wb;
    }

}
