package visu.platform.analyzer.engineer.function.udf;

import java.util.List;

import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.Type;

/**
 * 自定义函数的接口类。
 * 
 */
public interface UserDefinedFunction {
    /**
     * 返回自定义函数的名称。
     *
     * 要与语法(syntax)相匹配。
     *
     * 例如，如果函数是一个方法(method)，在表达式<code>[Gender].[M].foo</code>，那么名称必须是"foo"。
     */
    String getName();

    /**
     * 返回自定义函数的描述信息。
     */
    String getDescription();

    /**
     * 返回自定义函数的语法。
     * @see Syntax
     */
    Syntax getSyntax();

    /**
     * 返回每个必须参数的数据类型。
     */
    Type[] getParameterTypes();

    /**
     * 根据参数的类型，返回表达式的结果类型。
     */
    Type getReturnType(Type[] parameterTypes);

    /**
     * 计算自定义函数。
     *
     * <p>函数可以通过{@link Argument#evaluate(Evaluator)}在给定的{@link Evaluator}下计算参数。
     */
    Object execute(
        Evaluator evaluator,
        Argument[] arguments);

    /**
     * 获取自定义函数中的保留词，也就是无法用作标识符的词。
     *
     * @return 保留词列表，如果没有则返回null
     */
    String[] getReservedWords();

    /**
     * {@link UserDefinedFunction} 函数传递参数。
     */
    public static interface Argument {
        /**
         * 返回这个参数的表达式的类型。
         */
        Type getType();

        /**
         * 在{@link Evaluator}的当前状态下计算参数，并返回标量值。
         */
        Object evaluateScalar(Evaluator evaluator);

        /**
         * 计算参数中{@link Evaluator}的当前状态。
         */
        Object evaluate(Evaluator evaluator);

        /**
         * 计算参数中{@link Evaluator}的当前状态，并以列表的方式返回值。
         */
        List evaluateList(Evaluator evaluator);

        /**
         * Evaluates the argument in the current state of {@link Evaluator}, and returns the
         * result as an iterable.
         *
         * @see #evaluateList
         */
        Iterable evaluateIterable(Evaluator evaluator);
    }
}
