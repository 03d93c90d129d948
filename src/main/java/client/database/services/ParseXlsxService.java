package client.database.services;

import client.ClientBuildMain;
import client.database.vos.TableVo;

import java.util.HashMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Turns each sheet into a TableVo keyed by sheet name; data sits between a "#start" row and a
 * "#end" row.
 */
public class ParseXlsxService {

    private static final String TAG_START = "#start";
    private static final String TAG_END = "#end";

    public HashMap<String, TableVo> readXlsx( String filePath ) throws Exception {

        HashMap<String, TableVo> tableMapping = new HashMap<>();

        XSSFWorkbook xssfWorkbook = new XSSFWorkbook( filePath );

        try {

            for ( int numSheet = 0 ; numSheet < xssfWorkbook.getNumberOfSheets() ; numSheet++ ) {

                XSSFSheet xssfSheet = xssfWorkbook.getSheetAt( numSheet );

                if ( xssfSheet == null )
                    continue;

                TableVo tv = new TableVo();
                tv.tableName = xssfSheet.getSheetName();
                System.out.println( "process " + xssfSheet.getSheetName() );

                int tableHeadInfoRowNum = -1;
                int tableEndTabNum = 0;
                int tableHeadCellNum = 0;

                // getLastRowNum is the last index inclusive, so "<=" reads the final row too.
                for ( int rowNum = 0 ; rowNum <= xssfSheet.getLastRowNum() ; rowNum++ ) {

                    XSSFRow xssfRow = xssfSheet.getRow( rowNum );
                    if ( xssfRow == null )
                        continue;

                    // Scanning stops on the row after "#end" is found.
                    if ( tableEndTabNum != 0 )
                        break;

                    if ( rowNum == tableHeadInfoRowNum )
                        tableHeadCellNum = xssfRow.getLastCellNum();

                    // getLastCellNum is one past the last cell, so "<" covers all cells; rows after
                    // the header run at least to its width, so an empty last cell keeps its place.
                    for ( int cellNum = 0 ; cellNum < Math.max( xssfRow.getLastCellNum() , tableHeadCellNum ) ; cellNum++ ) {

                        XSSFCell xssfCell = xssfRow.getCell( cellNum );

                        // An empty cell reads as empty text, so later values keep their columns.
                        String cellVal = xssfCell == null ? "" : this.getValue( xssfCell );

                        // the row after the start tag holds the header, rows after that hold the content
                        if ( cellVal.equalsIgnoreCase( TAG_START ) ) {
                            tableHeadInfoRowNum = rowNum + 1;
                            break;
                        } else if ( rowNum == tableHeadInfoRowNum )
                            tv.tableHead.append( cellVal ).append( "," );
                        else if ( cellVal.equalsIgnoreCase( TAG_END ) ) {
                            tableEndTabNum = rowNum;
                            break;
                        } else if ( rowNum > tableHeadInfoRowNum && tableHeadInfoRowNum != -1 ) {
                            tv.tableContent.append( cellVal ).append( "," );
                        }
                    }

                }

                // Only a sheet missing both tags is reported, and it is left out of the mapping.
                if ( tableHeadInfoRowNum == -1 && tableEndTabNum == 0 ) {
                    ClientBuildMain.showException( tv.tableName + " could not find the start or end tag ! --> " + TAG_START + " or " + TAG_END );
                    continue;
                }

                // Sheet names are unique within a workbook, so no entry is replaced.
                tableMapping.put( tv.tableName , tv );

            }

            return tableMapping;

        } catch ( Exception e ) {

            throw e;

        } finally {

            try {

                System.out.println( "Read to close XssfWorkbook Stream ..." );
                xssfWorkbook.close();

            } catch ( Exception e ) {
                System.out.println( e.getMessage() );
            }

        }

    }

    private String getValue( XSSFCell xssfCell ) {

        if ( xssfCell.getCellType() == Cell.CELL_TYPE_BOOLEAN ) {
            return String.valueOf( xssfCell.getBooleanCellValue() );
        } else if ( xssfCell.getCellType() == Cell.CELL_TYPE_NUMERIC ) {
            // Numbers come back as doubles, e.g. 5 becomes "5.0".
            return String.valueOf( xssfCell.getNumericCellValue() );
        } else {
            // Formula cells that evaluate to a number or boolean throw here.
            return String.valueOf( xssfCell.getStringCellValue() );
        }

    }

}
