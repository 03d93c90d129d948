/*
 * Runs ClientBuildMain.main end to end on small workbooks built in a temporary folder, then checks
 * the files it writes there. Each test builds sheets with the sheet helper, saves them with save,
 * passes the paths from args, and reads the outputs back. Order 100 is expected to write one
 * length-prefixed data file. Order 101 is expected to write a C# class per sheet, the mapping
 * service and a marker file holding only digits. Two tests cover failure: a missing workbook, and
 * a header cell without its type, which must stop the build before any C# file is written.
 */
package client;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ClientBuildMainTest {

    /**
     * A fresh folder for each test, so files left by one test cannot satisfy another test's exists
     * checks.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Row r of rows becomes sheet row r, and cell c its column c. A null creates no cell, so the
     * cell is absent rather than blank. Any value that is not a String or Boolean is cast to
     * Number and stored as a double, which is why an int 1 comes back as 1.0.
     */
    private static void sheet( XSSFWorkbook wb , String name , Object[]... rows ) {
        XSSFSheet sheet = wb.createSheet( name );
        for ( int r = 0 ; r < rows.length ; r++ ) {
            XSSFRow row = sheet.createRow( r );
            for ( int c = 0 ; c < rows[ r ].length ; c++ ) {
                Object v = rows[ r ][ c ];
                if ( v == null )
                    continue;
                XSSFCell cell = row.createCell( c );
                if ( v instanceof String )
                    cell.setCellValue( ( String ) v );
                else if ( v instanceof Boolean )
                    cell.setCellValue( ( Boolean ) v );
                else
                    cell.setCellValue( ( ( Number ) v ).doubleValue() );
            }
        }
    }

    /** Two sheets: Hero closed by "#end", Item running to its last row; null leaves a cell empty. */
    private File workbook( String fileName ) throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        // Hero row 2 has a null name, so its content is expected as 2.0,,3.25,true.
        sheet( wb , "Hero" , new Object[]{ "#start" } , new Object[]{ "id#int" , "name#string" , "speed#float" , "boss#bool" } ,
                new Object[]{ 1 , "Knight" , 1.5 , false } , new Object[]{ 2 , null , 3.25 , true } , new Object[]{ "#end" } );
        // Item has no #end, and its first data row holds only the id, which gives 7.0,,8.0,Sword
        // in the expected content.
        sheet( wb , "Item" , new Object[]{ "#start" } , new Object[]{ "id#int" , "title#string" } ,
                new Object[]{ 7 } , new Object[]{ 8 , "Sword" } );
        return save( wb , fileName );
    }

    private File save( XSSFWorkbook wb , String fileName ) throws Exception {
        File file = new File( tmp.getRoot() , fileName );
        try ( FileOutputStream out = new FileOutputStream( file ) ) {
            wb.write( out );
        }
        wb.close();
        return file;
    }

    private String[] args( String order , File workbook ) {
        // Ends with the separator so the joined output paths fall inside the temporary root.
        // Argument order: order, workbook, data file, class directory, mapping file.
        String dir = tmp.getRoot().getPath() + File.separator;
        return new String[]{ order , workbook.getPath() , dir + "GameDateBase.bytes" , dir , dir + "DataBaseTableMappingService.cs" };
    }

    private String read( String name ) throws Exception {
        return new String( Files.readAllBytes( new File( tmp.getRoot() , name ).toPath() ) , StandardCharsets.UTF_8 );
    }

    @Test
    public void order100WritesLengthPrefixedTables() throws Exception {
        ClientBuildMain.main( args( "100" , workbook( "DataBase.xlsx" ) ) );

        File data = new File( tmp.getRoot() , "GameDateBase.bytes" );
        byte[] payload;
        try ( DataInputStream in = new DataInputStream( new FileInputStream( data ) ) ) {
            // readInt reads four big-endian bytes, so the prefix must equal the file size less
            // those four; a 200-byte file would carry 196.
            int length = in.readInt();
            assertEquals( data.length() - 4 , length );
            payload = new byte[ length ];
            in.readFully( payload );
        }
        // Compared as sets, so the order in which the sheets are written is not checked.
        String[] tables = new String( payload , StandardCharsets.UTF_8 ).split( "@table@" );
        assertEquals( new HashSet<>( Arrays.asList(
                "Hero@field@id#int,name#string,speed#float,boss#bool@content@1.0,Knight,1.5,false,2.0,,3.25,true" ,
                "Item@field@id#int,title#string@content@7.0,,8.0,Sword" ) ) , new HashSet<>( Arrays.asList( tables ) ) );
    }

    @Test
    public void order101WritesClassesMappingAndMarker() throws Exception {
        File workbook = workbook( "Tables.xlsx" );
        ClientBuildMain.main( args( "101" , workbook ) );

        assertTrue( read( "Hero.cs" ).contains( "public class Hero : IDataBasePo" ) );
        assertTrue( read( "Hero.cs" ).contains( "public int id ;" ) );
        assertTrue( read( "Hero.cs" ).contains( "public bool boss ;" ) );
        assertTrue( read( "Item.cs" ).contains( "public string title ;" ) );
        String mapping = read( "DataBaseTableMappingService.cs" );
        assertTrue( mapping.contains( "public Hero getHeroById( int id )" ) );
        assertTrue( mapping.contains( "public Item getItemById( int id )" ) );
        // The whole marker must be digits, with nothing else in it.
        assertTrue( read( "allCSharpFilesComplete.txt" ).matches( "\\d+" ) );
        // Reopening the source workbook shows it still loads with both sheets after the build.
        try ( XSSFWorkbook wb = new XSSFWorkbook( workbook ) ) {
            assertEquals( 2 , wb.getNumberOfSheets() );
        }
    }

    @Test
    public void order100OnMissingWorkbookThrows() throws Exception {
        try {
            ClientBuildMain.main( args( "100" , new File( tmp.getRoot() , "none.xlsx" ) ) );
            // fail throws AssertionError, which is an Error and not an Exception, so the catch
            // below cannot swallow it.
            fail();
        } catch ( Exception e ) {
            assertTrue( e.getMessage().contains( "exists = false" ) );
        }
    }

    @Test
    public void headerWithoutTypeIsReportedAndStopsTheBuild() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        sheet( wb , "Bad" , new Object[]{ "#start" } , new Object[]{ "id#int" , "name" } , new Object[]{ 1 , "x" } , new Object[]{ "#end" } );
        File workbook = save( wb , "DataBase.xlsx" );

        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Standard input gets one line, exit, and standard output is captured. Both are
            // restored in finally so later tests see the real streams.
            System.setIn( new ByteArrayInputStream( "exit\n".getBytes( StandardCharsets.UTF_8 ) ) );
            System.setOut( new PrintStream( printed , true , "UTF-8" ) );
            ClientBuildMain.main( args( "101" , workbook ) );
            fail();
        } catch ( Exception e ) {
            assertTrue( e.getMessage().startsWith( "[Bad::name]" ) );
        } finally {
            System.setIn( in );
            System.setOut( out );
        }

        // The printed report and the thrown message start with the same [sheet::cell] prefix.
        assertTrue( printed.toString( "UTF-8" ).contains( "[Bad::name] The structure of the tableName like [name#FieldType]" ) );
        // None of the outputs may exist: the bad header must stop the build before any C# file or
        // marker is written.
        assertFalse( new File( tmp.getRoot() , "Bad.cs" ).exists() );
        assertFalse( new File( tmp.getRoot() , "DataBaseTableMappingService.cs" ).exists() );
        assertFalse( new File( tmp.getRoot() , "allCSharpFilesComplete.txt" ).exists() );
    }

}
