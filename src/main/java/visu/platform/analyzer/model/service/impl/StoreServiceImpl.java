package visu.platform.analyzer.model.service.impl;

import com.techstar.framework.core.annotation.MethodProtoType;
import com.techstar.framework.core.annotation.PublishService;

import java.util.List;

import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.RowValueCollection;
import visu.platform.analyzer.model.service.IStoreService;
import visu.platform.analyzer.model.support.DataBaseOperateUtils;

@PublishService
@Component("iStoreService")
public class StoreServiceImpl implements IStoreService {

    @Override
    @MethodProtoType
    public void storeData(List<RowValueCollection> data) {
        // Iterates the rows without storing anything; a null list throws.
        for (RowValueCollection valueCollection : data) {
        }
    }

    @Override
    @MethodProtoType
    public void updateData(List<RowValueCollection> data) {
    }

    @Override
    public void removeData(String tableName) {
        // Removing the data drops the whole named table through DataBaseOperateUtils.
        DataBaseOperateUtils.deleteTable(tableName);
    }

}
