/* Stand-in for the framework's TableOutputData: the running state of a TableOutput. */
package com.techstar.framework.components.cdmp.transformation.trans.tableoutput;

import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;

import java.sql.PreparedStatement;

public class TableOutputData {

	Database db;
	PreparedStatement insertStatement;
	/** Bind types of the table columns, as typed-row columns. */
	RowMeta insertRowMeta;
	/** Rows added to the batch and not yet sent. */
	int batchCount;
}
