/*
 * Generates C# source text from the parsed tables. It writes one class per table with a public
 * field for each header cell, one service class that holds a lazily filled dictionary per table,
 * and a marker file holding a timestamp. The three public methods share only the line separator
 * and namespace fields. DataBaseMainService calls them in that order, with the marker last. Each
 * output file is built fully in a StringBuilder and then written over any earlier file at that
 * path.
 */
package client.database.services;

import client.ClientBuildMain;
import client.database.vos.TableVo;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class BuildCSharpFileService {

    /**
     * This is the host's line separator, so generated files get the line endings of the machine
     * that runs the build.
     */
    private String enter = System.getProperty( "line.separator" );
    private String packageName = "MJ.game.dateBase";

    public void buildDataBaseTablePo( HashMap<String, TableVo> tableMapping , String dataBaseCSharpFilePath ) throws Exception {

        System.out.println( "buildDataBaseTablePo c# files now .........." );
        Set<String> keySet = tableMapping.keySet();
        for ( String tableName : keySet ) {
            System.out.println( "building " + tableName + ".cs file..." );
            StringBuilder sb = new StringBuilder();
            sb.append( "using System;" ).append( this.enter );
            sb.append( "namespace " ).append( packageName ).append( this.enter );
            sb.append( "{" ).append( this.enter ).append( this.enter );
            TableVo tv = tableMapping.get( tableName );

            sb.append( "\t/// <summary>" ).append( this.enter );
            sb.append( "\t/// Don't manually modify the file is automatically generated" ).append( this.enter );
            sb.append( "\t/// <summary>" ).append( this.enter );
            sb.append( "\tpublic class " ).append( tableName ).append( " : IDataBasePo" ).append( this.enter ).append( "\t{" ).append( this.enter );

            // Cuts off the trailing comma the parser adds, then splits the header. For example,
            // the header id#int,name#string, yields the cells id#int and name#string.
            String head = tv.tableHead.substring( 0 , tv.tableHead.length() - 1 );
            String[] info = head.split( "," );
            for ( String s : info ) {
                // each header cell is expected as "name#type"
                String[] fieldArr = s.split( "#" );
                // A header cell without "#" shows the error and then throws, so this table, all
                // tables after it, the mapping service and the marker produce no file, while earlier
                // tables stay written.
                if ( fieldArr.length < 2 ) {
                    String msg = "[" + tv.tableName + "::" + s + "] The structure of the tableName like [" + s + "#FieldType] -->" + s + "#int";
                    ClientBuildMain.showException( msg );
                    throw new Exception( msg );
                }

                // Only the first two parts are used, so id#int#extra gives a field named id of
                // type int.
                String fName = fieldArr[ 0 ];
                String fType = fieldArr[ 1 ];

                // The type text is copied as it is, so it must be a valid C# type. For example,
                // id#int becomes public int id ;.
                sb.append( "\t\tpublic " ).append( fType ).append( " " ).append( fName ).append( " ;" ).append( this.enter );

            }

            // getTableName returns the sheet name. The generated service class passes this name,
            // together with the class type, when it fills its dictionary.
            sb.append( this.enter ).append( "\t\tpublic static string getTableName(){ return \"" ).append( tableName ).append( "\";}" ).append( this.enter );
            sb.append( "\t}" ).append( this.enter );
            sb.append( "}" );

            // The path is built by plain concatenation, so the C# folder argument needs its
            // trailing separator. Each table overwrites only its own file.
            File file = new File( dataBaseCSharpFilePath + tableName + ".cs" );
            if ( !file.exists() )
                file.createNewFile();
            // Append is false, so the file is truncated and ends up holding only the new class.
            FileWriter fw = new FileWriter( file , false );
            fw.write( sb.toString() );
            fw.close();

        }
    }

    public void buildDataBaseTableMappingService( HashMap<String, TableVo> tableMapping , String tableMappingFilePath ) throws Exception {
        // The templates use the placeholders #tableName# and #tempLeteFieldName#, which are filled
        // in for each table below.
        String tempLeteBySplitComment = "\t\t////////////////////////////////////////////////////    #tableName#    ////////////////////////////////////////////////////";
        String tempLeteFieldName = "_#tableName#Mapping";
        String tempLeteVarFiled = "\t\tprivate Dictionary<int,System.Object> #tempLeteFieldName# = null;";
        // The generated getter creates the dictionary on its first call and has the base class
        // fill it for this table name and type. It returns null for an id that is not present.
        String tempLeteByGetByIdFun = "\t\tpublic #tableName# get#tableName#ById( int id ){ if ( #tempLeteFieldName# == null ){ #tempLeteFieldName# = new Dictionary<int , System.Object>(); base.buildDataBaseTableMapping( #tableName#.getTableName() , typeof( #tableName# ) , #tempLeteFieldName# ); }return #tempLeteFieldName#.ContainsKey( id ) ? this.#tempLeteFieldName#[id] as #tableName# : null;}";
        // The generated collection getter returns null until the by-id getter has run at least
        // once for that table.
        String tempLeteByGetCollectionFun = "\t\tpublic Dictionary<int , System.Object>.ValueCollection get#tableName#Collection(){return #tempLeteFieldName# == null ? null : #tempLeteFieldName#.Values;}";

        StringBuilder sb = new StringBuilder();
        sb.append( "using System;" ).append( this.enter );
        sb.append( "using System.Collections.Generic;" ).append( this.enter );
        sb.append( "using MJ.core;" ).append( this.enter );
        sb.append( "namespace " ).append( packageName ).append( this.enter );
        sb.append( "{" ).append( this.enter ).append( this.enter );

        sb.append( "\t/// <summary>" ).append( this.enter );
        sb.append( "\t/// Don't manually modify the file is automatically generated" ).append( this.enter );
        sb.append( "\t/// <summary>" ).append( this.enter );
        sb.append( "\tpublic class DataBaseTableMappingService : DataBaseTableService {" ).append( this.enter );

        Set<String> keySet = tableMapping.keySet();

        for ( String tableName : keySet ) {
            System.out.println( "buildDataBaseTableMappingService " + tableName + ".cs file..." );
            // For a table named Item, this gives the field _ItemMapping and the methods
            // getItemById and getItemCollection.
            String filedName = tempLeteFieldName.replaceAll( "#tableName#" , tableName );

            sb.append( tempLeteBySplitComment.replaceAll( "#tableName#" , tableName ) ).append( this.enter );
            sb.append( tempLeteVarFiled.replaceAll( "#tempLeteFieldName#" , filedName ) ).append( this.enter );
            sb.append( tempLeteByGetByIdFun.replaceAll( "#tableName#" , tableName ).replaceAll( "#tempLeteFieldName#" , filedName ) ).append( this.enter );
            sb.append( tempLeteByGetCollectionFun.replaceAll( "#tempLeteFieldName#" , filedName ).replaceAll( "#tableName#" , tableName ) ).append( this.enter ).append( this.enter );
        }

        sb.append( "\t}" ).append( this.enter );
        sb.append( "}" );

        // All tables go into this one file, which is rewritten whole on each run.
        File file = new File( tableMappingFilePath );
        if ( !file.exists() )
            file.createNewFile();
        FileWriter fw = new FileWriter( file , false );
        fw.write( sb.toString() );
        fw.close();
    }

    public void allCSharpFilesComplete( String dataBaseFilePath ) throws Exception {
        // The marker goes beside the workbook, whatever the workbook is named.
        String currPath = new File( new File( dataBaseFilePath ).getParentFile() , "allCSharpFilesComplete.txt" ).getPath();
        System.out.println( currPath );

        // The marker holds the current time in milliseconds since the epoch, written as decimal
        // text.
        String s = new Date().getTime() + "";
        FileWriter fw = new FileWriter( new File( currPath ) , false );
        fw.write( s );
        fw.close();

    }

}
