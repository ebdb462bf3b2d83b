/*
 * Writes row collections to database tables through DataBaseOperateUtils, taking the table name
 * from the parent name of each collection's first column. Inserts pass the rows through in bulk.
 * Updates build one statement per collection and run it once per row, keyed on the first column.
 * removeData hands a table name to deleteTable.
 */
package visu.platform.analyzer.model.service.impl;

import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.core.annotation.MethodProtoType;
import com.techstar.framework.core.annotation.PublishService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.RowValue;
import visu.platform.analyzer.model.RowValueCollection;
import visu.platform.analyzer.model.service.IStoreService;
import visu.platform.analyzer.model.support.DataBaseOperateUtils;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;

@PublishService
@Component("iStoreService")
public class StoreServiceImpl implements IStoreService {

    @Override
    @MethodProtoType
    public void storeData(List<RowValueCollection> data) {
        // Each collection's rows are appended to the table its columns come from; a null list throws.
        for (RowValueCollection valueCollection : data) {
            // The column metadata is converted to ValueMeta once per collection and is used for
            // all of that collection's rows.
            DataBaseOperateUtils.insertData(valueCollection.getColumns().get(0).getParentName(), valueCollection.getValues(),
                    MetaDataConvertUtils.convertMetaColumns(valueCollection.getColumns()));
        }
    }

    @Override
    @MethodProtoType
    public void updateData(List<RowValueCollection> data) {
        // The first column is the key: "update T set c2 = ?, ... where c1 = ?", one row at a time.
        for (RowValueCollection valueCollection : data) {
            List<ValueMeta> metas = MetaDataConvertUtils.convertMetaColumns(valueCollection.getColumns());
            // The key column is moved to the end so that the metadata order matches the
            // placeholders. With columns id, name, age, the metas become name, age, id and the SQL
            // reads "set name = ?, age = ? where id = ?".
            metas.add(metas.remove(0));
            StringBuilder sql = new StringBuilder("update " + valueCollection.getColumns().get(0).getParentName() + " set ");
            // Every column except the last, which is the moved key, becomes a set clause.
            for (int i = 0; i < metas.size() - 1; i++) {
                sql.append(i == 0 ? "" : ", ").append(metas.get(i).getName()).append(" = ?");
            }
            sql.append(" where ").append(metas.get(metas.size() - 1).getName()).append(" = ?");
            RowMeta rowMeta = new RowMeta();
            rowMeta.setValueMetaList(metas);
            for (RowValue row : valueCollection.getValues()) {
                // Copying the list keeps the row untouched while its values get the same rotation
                // as the metadata.
                List<Object> values = new ArrayList<Object>(row.getValues());
                values.add(values.remove(0));
                try {
                    DataBaseOperateUtils.updateData(sql.toString(), rowMeta, values.toArray());
                } catch (DatabaseException e) {
                    // The DatabaseException is rethrown unchecked; updates to earlier rows have
                    // already been issued.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    public void removeData(String tableName) {
        DataBaseOperateUtils.deleteTable(tableName);
    }

}
