/*
 * Turns the workbook into either one length-prefixed UTF-8 data file or a set of C# sources. Both
 * come from the same map of sheet name to TableVo, built by ParseXlsxService. Each entry point
 * reads all four paths from args[1] to args[4], so it needs five arguments even when it uses
 * fewer. Each call also overwrites the path fields and the map left by any earlier call on the
 * same instance.
 */
package client.database;

import client.database.services.BuildCSharpFileService;
import client.database.services.ParseXlsxService;
import client.database.vos.TableVo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Set;

public class DataBaseMainService {

    private HashMap<String, TableVo> tableMapping;

    private String dataBaseFilePath = null;
    private String dataBaseOutPutPath = null;
    private String dataBaseCSharpFilePath = null;
    private String dataBaseTableMappingServicePath = null;

    /**
     * These separate parts of the data file: the field tag splits the table name from its header,
     * the content tag splits the header from its content, and the table tag splits one table from
     * the next.
     */
    private String splitTag_field = "@field@";
    private String splitTag_content = "@content@";
    private String splitTag_table = "@table@";

    public void buildDataBaseBinFile( String[] args ) throws Exception {

        this.dataBaseFilePath = args[ 1 ];
        this.dataBaseOutPutPath = args[ 2 ];
        this.dataBaseCSharpFilePath = args[ 3 ];
        this.dataBaseTableMappingServicePath = args[ 4 ];

        System.out.println( "dataBaseFilePath:=" + this.dataBaseFilePath );
        System.out.println( "dataBaseOutPutPath:=" + this.dataBaseOutPutPath );
        System.out.println( "dataBaseCSharpFilePath:=" + this.dataBaseCSharpFilePath );

        System.out.println( "Check " + this.dataBaseFilePath );

        // A missing workbook stops the run here, before the output file is opened.
        if ( !new File( this.dataBaseFilePath ).exists() )
            throw new Exception( this.dataBaseFilePath + " exists = false !" );

        System.out.println( "Start Main Thread to Building [GameDateBase.bytes] Files !" );

        ParseXlsxService xlsxMain = new ParseXlsxService();
        this.tableMapping = xlsxMain.readXlsx( this.dataBaseFilePath );

        StringBuilder sb = new StringBuilder();
        Set<String> keySet = this.tableMapping.keySet();
        int index = 0;
        // Tables follow HashMap iteration order. The table tag goes only between tables, so two
        // tables give A@field@…@table@B@field@… with nothing after the last one.
        for ( String tableName : keySet ) {

            TableVo tv = this.tableMapping.get( tableName );
            sb.append( tableName ).append( this.splitTag_field );

            // The parser appends a comma after every cell, so the last character is cut off. The
            // header and the content must each hold at least one cell.
            sb.append( tv.tableHead.substring( 0, tv.tableHead.length() - 1 ) ).append( this.splitTag_content );
            sb.append( tv.tableContent.substring( 0, tv.tableContent.length() - 1 ) );
            if ( index < keySet.size() - 1 )
                sb.append( this.splitTag_table );
            index++;
        }

        byte[] stringByteArr = sb.toString().getBytes( "UTF-8" );

        // length-prefixed UTF-8 payload
        DataOutputStream dos = new DataOutputStream( new FileOutputStream( new File( this.dataBaseOutPutPath ) ) );
        // The prefix is the byte count, not the character count, written as a four-byte big-endian
        // int. For example, the payload A@field@x@content@1 is 19 bytes, so the prefix is
        // 0x00000013.
        dos.writeInt( stringByteArr.length );
        dos.write( stringByteArr );

        dos.close();

        System.out.println( "=============GameDateBase.bytes --> Assets/Resources/DateBase================" );
        System.out.println( "=============*.cs files --> Assets/Scripts/com/game/db================" );

    }

    public void buildCsharpFiles( String[] args ) throws Exception {

        this.dataBaseFilePath = args[ 1 ];
        this.dataBaseOutPutPath = args[ 2 ];
        this.dataBaseCSharpFilePath = args[ 3 ];
        this.dataBaseTableMappingServicePath = args[ 4 ];

        System.out.println( "dataBaseFilePath:=" + this.dataBaseFilePath );
        System.out.println( "dataBaseOutPutPath:=" + this.dataBaseOutPutPath );
        System.out.println( "dataBaseCSharpFilePath:=" + this.dataBaseCSharpFilePath );

        System.out.println( "Start Main Thread to Building [C# files] Files !" );

        ParseXlsxService xlsxMain = new ParseXlsxService();
        this.tableMapping = xlsxMain.readXlsx( this.dataBaseFilePath );

        BuildCSharpFileService buildServer = new BuildCSharpFileService();
        buildServer.buildDataBaseTablePo( this.tableMapping , this.dataBaseCSharpFilePath );
        buildServer.buildDataBaseTableMappingService( this.tableMapping , this.dataBaseTableMappingServicePath );

        // The marker is written last, so an exception from either generator step leaves it
        // unwritten.
        buildServer.allCSharpFilesComplete( this.dataBaseFilePath );

        System.out.println( "Building C# Files Complete!" );

    }

}
