package client.database.vos;

/**
 * One sheet of the workbook: its name, the header cells and the content cells, each cell followed
 * by a comma.
 */
public class TableVo {

    /**
     * Sheet name; both builders below start empty for every instance.
     */
    public String tableName;
    public StringBuilder tableHead = new StringBuilder();
    public StringBuilder tableContent = new StringBuilder();

}
