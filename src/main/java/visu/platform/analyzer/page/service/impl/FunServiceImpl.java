/*
 * Keeps a catalogue of expression functions for clients and hands expression checks to FunUtil.
 * init fills the catalogue once from FunUtil's list; until it runs, getExpressList returns an
 * empty list.
 */
package visu.platform.analyzer.page.service.impl;

import com.techstar.framework.core.annotation.MethodProtoType;
import com.techstar.framework.core.annotation.PublishService;
import com.techstar.framework.core.event.BeanPostProcess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

import visu.platform.analyzer.engineer.function.FunCategory;
import visu.platform.analyzer.engineer.function.FunInfo;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.page.response.VSFunInfo;
import visu.platform.analyzer.page.service.IFunService;

@PublishService
@Component("iFunService")
@BeanPostProcess
public class FunServiceImpl implements IFunService {

    /**
     * Filled by init and returned as is by getExpressList, so all callers share this one list.
     */
    List<VSFunInfo> vsFunInfos = new ArrayList<VSFunInfo>();

    public void init() {
        Set<String> funNames = new HashSet<String>();
        List<FunInfo> expressList = FunUtil.getExpressList();
        for (FunInfo funInfo : expressList) {
            // Names are deduplicated with the first entry kept, and functions with no category or
            // the OTHER category are left out. Example: two entries named SUM keep only the first.
            if (funNames.contains(funInfo.getName()) || funInfo.getFunCategory() == null
                || funInfo.getFunCategory() == FunCategory.OTHER) {
                continue;
            }
            funNames.add(funInfo.getName());
            vsFunInfos.add(new VSFunInfo(funInfo));
        }
    }

    @Override
    @MethodProtoType
    public List<VSFunInfo> getExpressList() {
        return vsFunInfos;
    }

    @Override
    @MethodProtoType
    public String validateExpress(String express, String dataSoruceId) {
        return FunUtil.validateExpress(express, dataSoruceId);
    }

}
