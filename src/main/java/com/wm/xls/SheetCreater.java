/*
 * Callback that names a sheet and fills it inside a given workbook.
 */
package com.wm.xls;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public interface SheetCreater {

    public abstract void process(Workbook wb, Sheet sheet);

    public abstract String getName();

}
