/*
 * Looks up localized function messages through a MessageSource obtained from the service locator
 * under the name funMessage, using the JVM default locale. A separate routine appends a
 * key=description line to a message resource file for each function in the global table that has
 * no localized description. main prints each function key followed by its localized description.
 */
package visu.platform.analyzer.engineer.function;

import com.techstar.framework.components.cdmp.support.StringUtil;
import com.techstar.framework.core.service.ServiceLocator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.springframework.context.MessageSource;

public class ResourceBundleHelper {

    public static final Locale locale = Locale.getDefault();
    /**
     * Resolved once, at class load; if the service is not a MessageSource, the cast fails and
     * class initialization fails with it.
     */
    private static final MessageSource messageSource = (MessageSource) ServiceLocator.getInstance().getService("funMessage");

    public static String getMessage(String key, Object[]  args) {
        try {
            // Any lookup failure, such as a missing key, yields null instead of an exception, so
            // callers must handle null.
            return messageSource.getMessage(key, args, locale);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 将缺少国际化描述的函数追加写入资源文件
     */
    public static void forWrite() throws IOException {

        List<FunInfo> funInfoList = GlobalFunTable.instance().getFunInfoList();


        // The file is opened in append mode, so each rerun adds the lines again for functions that
        // still lack a description.
        FileWriter fileWriter = new FileWriter(new File("E:\\code\\example-projects\\visu-applications\\visu-platform\\visu-platform-module\\visu-platform-analyzer\\src\\main\\resources\\META-INF\\i18n\\fun_messages_zh_CN.txt"), true);
        BufferedWriter writer = new BufferedWriter(fileWriter);
        for (FunInfo funInfo : funInfoList) {
            if (funInfo.getI18NDescription() == null){
                String s = StringUtil.paddingString(funInfo.getKey(), 270);
                String description = funInfo.getDescription();
                String aaa = s + "=" + description;

                System.out.println(description);
                System.out.println(aaa+"=");
                writer.write(aaa);
                writer.newLine();
            }
        }
        writer.flush();
        writer.close();
        fileWriter.close();
    }

    public static void main(String[] args) throws IOException {

        List<FunInfo> funInfoList = GlobalFunTable.instance().getFunInfoList();
        for(FunInfo funInfo:funInfoList){
            System.out.println(funInfo.getKey()+funInfo.getI18NDescription());
        }
    }
}
