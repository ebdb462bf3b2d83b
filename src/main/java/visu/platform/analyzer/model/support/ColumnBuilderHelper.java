/*
 * Validates and normalizes column names for analyzer tables. isMatchColumn chains three checks (a
 * character pattern, a length limit of 30 and a reserved-word lookup), and buildStandardColumn
 * uses that verdict to prefix a raw name and strip it into a usable one. The reserved words are
 * read from the biDataSource database once, in the static initializer, so loading the class reads
 * that database's metadata.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.support.StringUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.support.DataBaseUtils;

public class ColumnBuilderHelper {

    /**
     * Matches one allowed character: an ASCII letter, a digit, an underscore or a Chinese
     * character. buildStandardColumn keeps only the text that matches this.
     */
    private static String specialReg = "[a-zA-Z_0-9\\u4e00-\\u9fa5]";

    /**
     * Used with matches(), so one alternative must cover the whole name: either two or more
     * characters starting with a letter or Chinese character, or a single Chinese character.
     * Example: "联" passes through the second branch, "dd中文33" passes through the first, and "33中文"
     * fails both.
     */
    private static String chineseReg = "^[a-zA-Z\\u4e00-\\u9fa5][a-zA-Z_0-9\\u4e00-\\u9fa5]+|[\\u4e00-\\u9fa5]";

    /**
     * Requires at least two characters, so a one-letter name such as "A" fails while "A99" passes.
     */
    private static String englishReg = "^[a-zA-Z][a-zA-Z_0-9]+";

    private static Pattern specialPattern = Pattern.compile(specialReg);

    private static Pattern chinesePattern = Pattern.compile(chineseReg);

    private static Pattern englishPattern = Pattern.compile(englishReg);

    /**
     * Filled once when the class loads. Words are stored in upper case and every check of a
     * keyword ignores case.
     */
    private static Set<String> keyWords = new HashSet<String>();

    static {
        // Runs on first use of the class; isMatchColumn and buildStandardColumn depend on the set
        // this fills.
        getReservedWords();
    }

    public static MetaColumn buildMetaColumn(String name, DataTypeEnum type, int length, int precision) {
        MetaColumn column = new MetaColumn();
        return column;
    }

    /**
     * 验证列名的正确性
     *
     * @param name
     * @param containsChinese
     * @return
     */
    public static boolean isMatchColumn(String name, boolean containsChinese) {
        // The checks short-circuit in the order rule, length, keyword, so the reserved-word set is
        // consulted only for names that are already well formed. Example: "2015-当月" fails at the
        // rule check because it starts with a digit.
        return matchColumnRule(name, containsChinese) &&
               matchColumnLength(name) && matchNonKeyWords(name);
    }

    /**
     * 验证列名的正确性
     * 以字母或者汉字开头，为字母、数字、下划线的组合
     *
     * @param name
     * @param containsChinese
     * @return
     */
    public static boolean matchColumnRule(String name, boolean containsChinese) {
        Pattern pattern = null;
        if (containsChinese)
           pattern = chinesePattern;
        else
           pattern = englishPattern;

        // matches() anchors at both ends, unlike find(), so a single stray character such as a
        // hyphen rejects the whole name.
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches())
           return true;
        return false;
    }


    /**
     * 判断字段长度
     * oracle:30
     *
     * @return
     */
    public static boolean matchColumnLength(String name) {
        // The limit is counted by StringUtil.getWordCount rather than String.length, so the unit
        // is whatever that helper counts.
        int wordCount = StringUtil.getWordCount(name);
        //oracle兼容，长度不超过30
        return wordCount <= 30;
    }


    /**
     * 判断是否匹配非关键字
     *
     * @return
     */
    public static boolean matchNonKeyWords(String name) {
        // The ROOT locale keeps upper-casing independent of the server locale, matching how
        // getReservedWords stored the words.
        return !keyWords.contains(name.toUpperCase(Locale.ROOT));
    }

    /**
     * 获得关键字
     */
    private static void getReservedWords() {
        // The data source name is fixed, so reserved words come from this one database wherever
        // the column will later be created.
        String dataSource = "biDataSource";
        Database db = DataBaseUtils.getAvailableDatabase(dataSource);

        String[] reservedWords = db.getMeta().getDatabaseMetaInterface().getReservedWords();
        for (String word : reservedWords) {
           keyWords.add(word.toUpperCase(Locale.ROOT));
        }
    }

    /**
     * 列名不合规时加c_前缀，只保留字母、数字、下划线和汉字，并截断过长的结果
     *
     * @param columnName
     * @return
     */
    public static String buildStandardColumn(String columnName) {
        StringBuffer sb = new StringBuffer();
        // Validation runs on the raw name, so the prefix is added whenever the original fails,
        // even if stripping would have made it valid. Example: "2015-当月" fails and becomes
        // "c_2015当月".
        if (!isMatchColumn(columnName,true)) {
            sb.append("c_");
        }
        // Each find() yields one allowed character; appending them in order drops punctuation and
        // spaces and keeps everything else.
        Matcher matcher = specialPattern.matcher(columnName);
        while (matcher.find()) {
           sb.append(matcher.group());
        }
        String s = sb.toString();

        // Results under 28 are returned whole; longer ones are cut to 27 by StringUtil.bSubstring.
        if (StringUtil.getWordCount(s) < 28)
             return s;
            //oracle兼容，长度小于28
        else {
            try {
                String s1 = StringUtil.bSubstring(s, 27);
                return s1;
            } catch (Exception e) {
                // If truncation throws, the untruncated string is returned after the stack trace
                // is printed.
                e.printStackTrace();
                return s;
            }
        }
    }

    public static void main(String[] args) {
        System.out.println(isMatchColumn("2015-当月", true));
        System.out.println(isMatchColumn("A99", true));
        System.out.println(isMatchColumn("AAAA", true));
        System.out.println(isMatchColumn("3AAA", true));
        System.out.println(isMatchColumn("A443AA", true));
        System.out.println(isMatchColumn("中文223", true));
        System.out.println(isMatchColumn("33中文", true));
        System.out.println(isMatchColumn("dd中文33", true));
        System.out.println(isMatchColumn("联通32", true));
        System.out.println(isMatchColumn("联", true));
        System.out.println(true);
        System.out.println(false);

        String reg = "[a-zA-Z_0-9\\u4e00-\\u9fa5]";
        Pattern.compile(reg);

        String ss = "fgghtgh[`~!@#$%^&*()+=|ert{}':;ertret',\\[\\]dfgdfertg.<>/?~！@#erte￥%……&*（）\\-——+|{}【】‘；：”“’。，、？]测试";
        System.out.println(ColumnBuilderHelper.buildStandardColumn(ss));
    }
}
