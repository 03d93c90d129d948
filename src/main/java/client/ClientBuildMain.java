/*
 * Dispatches a command-line build to the workbook data service. It prints the usage rule first,
 * then uses the first argument as an order code to run either the data-file writer or the C#
 * generator. showException is shared by the services: it prints a framed error and holds the
 * console until the user types exit.
 */
package client;

import client.database.DataBaseMainService;

import java.util.Scanner;

public class ClientBuildMain {

    private static final int ORDER_BUILD_CLIENT_DATEBASE = 100;
    private static final int ORDER_BUILD_CLIENT_DATEBASE_CSHARP_FILES = 101;

    public static void main( String[] args ) throws Exception {

        showRule();

        // args[0] must be an integer order. If it is missing or not a number, this throws before
        // any work is done, after the rule has already printed.
        int order = Integer.parseInt( args[ 0 ] );

        switch ( order ) {
            case ORDER_BUILD_CLIENT_DATEBASE:
                new DataBaseMainService().buildDataBaseBinFile( args );
                break;
            case ORDER_BUILD_CLIENT_DATEBASE_CSHARP_FILES:
                new DataBaseMainService().buildCsharpFiles( args );
                break;
            // An unknown order only prints the rule and ends without writing any output.
            default:
                break;
        }


    }

    private static void showRule() {
        System.out.println( "=============== Rule ===============" );
        System.out.println( "args: <order> <workbook.xlsx> <data file> <C# folder/> <mapping service file.cs>" );
        System.out.println( ORDER_BUILD_CLIENT_DATEBASE + " : write the data file of all tables" );
        System.out.println( ORDER_BUILD_CLIENT_DATEBASE_CSHARP_FILES + " : write one C# class per sheet into the C# folder and the mapping service file" );
        System.out.println( "=============== Rule ===============" );
    }

    public static void showException( String exceptionMsg ) {
        System.out.println();
        System.out.println( "=============== Exception ===============" );
        System.out.println( exceptionMsg );
        System.out.println( "=============== Exception ===============" );
        System.out.println();

        // block until the user types "exit"
        Scanner input = new Scanner( System.in );
        String val = null;
        // next reads whitespace-separated tokens, so only the exact, case-sensitive token exit
        // ends the wait.
        do {
            val = input.next();
        } while ( !val.equals( "exit" ) );

        // System.in stays open, so a later report in the same run can wait again.

    }

}
