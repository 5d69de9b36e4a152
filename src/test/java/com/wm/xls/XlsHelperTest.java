/*
 * Checks that XlsHelper.create returns a workbook with exactly one sheet, named by the creator's
 * getName and filled by its process callback.
 */
package com.wm.xls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

class XlsHelperTest {

    @Test
    void createGivesAWorkbookWithTheCreatorsSheet() throws Exception {
        Workbook wb = XlsHelper.create(new SheetCreater() {
            public void process(Workbook wb, Sheet sheet) {
                sheet.createRow(0).createCell(0).setCellValue("total");
                sheet.getRow(0).createCell(1).setCellValue(42);
            }

            public String getName() {
                return "Report";
            }
        });
        assertEquals(1, wb.getNumberOfSheets());
        Sheet sheet = wb.getSheet("Report");
        assertEquals("total", sheet.getRow(0).getCell(0).getStringCellValue());
        // POI returns numeric cells as double, so 42 is compared as 42.0.
        assertEquals(42, sheet.getRow(0).getCell(1).getNumericCellValue());
        wb.close();
    }
}
