/*
 * Keeps a global set of registered dynamic function names and checks whether a resolved call, or
 * any call nested in its arguments, is dynamic. A nested holder keeps per-thread evaluation values
 * in the log4j MDC. That includes one Calendar, created on first request, so every current-time
 * lookup in the same run sees the same instant. remove clears that thread's whole MDC context.
 */
package visu.platform.analyzer.engineer.function;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.MDC;

import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;

/**
 * @Description: 动态函数
 */

public class DynamicFunHelper {

    /**
     * Lookup lower-cases the call's name, so only names registered in lower case can ever match.
     */
    private static Set<String> dynamicFunSet = new HashSet<String>();


    public static void registerDynamicFun(String funName) {
        dynamicFunSet.add(funName);
    }

    /**
     * 判断当前函数是否是 动态函数，如果自己是动态函数或是的参数函数包含动态函数都返回true
     */
    public static boolean isDynamicFun(ResolvedFunCall exp) {
        if (exp == null) {
            return false;
        }
        String funName = exp.getFunName();
        if (dynamicFunSet.contains(funName.toLowerCase())) {
            return true;
        }
        Exp args[] = exp.getArgs();
        // The search is depth-first: a call like sum(x, now()) counts as dynamic when now is
        // registered; arguments that are not calls are skipped.
        for (Exp arg : args) {
            if (arg instanceof ResolvedFunCall) {
                if (isDynamicFun((ResolvedFunCall) arg)) {
                    return true;
                }
            }
        }

        return false;
    }


    public static class ThreadLocalHolder {
        private static String CALENDAR_CONSTANCT = "Calendar";//记录执行开始时间时，如果有多个现在函数计算该值，则只赋一次值，便与同时刻时间是同时刻，不用重复计算

        public static Object getCurrentValue(String methodName) {
            return MDC.get(methodName);
        }

        public static Date getCurrentDate() {
            return getCurrentCalendar().getTime();
        }

        public static Calendar getCurrentCalendar() {
            Calendar calendar = (Calendar) MDC.get(CALENDAR_CONSTANCT);
            if (calendar == null) {
                calendar = Calendar.getInstance();
                MDC.put(CALENDAR_CONSTANCT, calendar);
            }
            return calendar;
        }

        public static void putValue(String methodName, Object value) {
            MDC.put(methodName, value);
        }

        public static void remove() {
            MDC.clear();
        }


    }
}
