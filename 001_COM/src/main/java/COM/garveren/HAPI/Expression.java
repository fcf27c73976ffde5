/*
 * Converts expression trees between a native form and a tree of Java objects, and back again as
 * text. stringToExpression checks its arguments and parses the text natively. fromNativeToJava
 * then converts the returned handle and deletes it. hExpressionToExpression reads each node's
 * operator code. For a composite node it first converts the operand list through
 * hExpressionsToExpressions, which calls back into hExpressionToExpression, and then builds the
 * subclass matching that code. Leaves become number, label, node or Boolean expressions.
 * expressionToString goes the other way: it builds a native form with toNative, renders it as text
 * and deletes it.
 */
package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * Abstract expression.
 * <p>
 * An expression is a tree of operators.  Composite expressions have a list of
 * operands, while number, label, node and Boolean expressions are leaves.
 * Native expression trees are converted to objects of the subclass matching
 * each operator, e.g. an {@code H_OPERATOR_NORMAL} operator is converted to a
 * {@link NormalDistribution} object.
 *
 * @see     #stringToExpression
 */
abstract public class Expression {
    /**
     * Operator codes compared against the value of hExpressionGetOperator. Codes 60 through 113
     * are dispatched in the composite switch of hExpressionToExpression, and 114 through 117 in
     * the leaf switch, so a new code must be added to the matching switch.
     */
    public static final int H_OPERATOR_NORMAL = 60;

    public static final int H_OPERATOR_LOGNORMAL = 61;

    public static final int H_OPERATOR_BETA = 62;

    public static final int H_OPERATOR_GAMMA = 63;

    public static final int H_OPERATOR_EXPONENTIAL = 64;

    public static final int H_OPERATOR_WEIBULL = 65;

    public static final int H_OPERATOR_UNIFORM = 66;

    public static final int H_OPERATOR_TRIANGULAR = 67;

    public static final int H_OPERATOR_PERT = 68;

    public static final int H_OPERATOR_BINOMIAL = 69;

    public static final int H_OPERATOR_POISSON = 70;

    public static final int H_OPERATOR_NEGATIVEBINOMIAL = 71;

    public static final int H_OPERATOR_GEOMETRIC = 72;

    public static final int H_OPERATOR_DISTRIBUTION = 73;

    public static final int H_OPERATOR_NOISYOR = 74;

    public static final int H_OPERATOR_TRUNCATE = 75;

    public static final int H_OPERATOR_AGGREGATE = 76;

    public static final int H_OPERATOR_PROBABILITY = 77;

    public static final int H_OPERATOR_VARIANCE = 78;

    public static final int H_OPERATOR_QUANTILE = 79;

    public static final int H_OPERATOR_MIN = 80;

    public static final int H_OPERATOR_MAX = 81;

    public static final int H_OPERATOR_LOG = 82;

    public static final int H_OPERATOR_LOG2 = 83;

    public static final int H_OPERATOR_LOG10 = 84;

    public static final int H_OPERATOR_EXP = 85;

    public static final int H_OPERATOR_SIN = 86;

    public static final int H_OPERATOR_COS = 87;

    public static final int H_OPERATOR_TAN = 88;

    public static final int H_OPERATOR_SINH = 89;

    public static final int H_OPERATOR_COSH = 90;

    public static final int H_OPERATOR_TANH = 91;

    public static final int H_OPERATOR_SQRT = 92;

    public static final int H_OPERATOR_ABS = 93;

    public static final int H_OPERATOR_FLOOR = 94;

    public static final int H_OPERATOR_CEIL = 95;

    public static final int H_OPERATOR_MOD = 96;

    public static final int H_OPERATOR_IF = 97;

    public static final int H_OPERATOR_AND = 98;

    public static final int H_OPERATOR_OR = 99;

    public static final int H_OPERATOR_NOT = 100;

    public static final int H_OPERATOR_ADD = 101;

    public static final int H_OPERATOR_SUBTRACT = 102;

    public static final int H_OPERATOR_MULTIPLY = 103;

    public static final int H_OPERATOR_DIVIDE = 104;

    public static final int H_OPERATOR_POWER = 105;

    public static final int H_OPERATOR_NEGATE = 106;

    public static final int H_OPERATOR_STATE_INDEX = 107;

    public static final int H_OPERATOR_EQUALS = 108;

    public static final int H_OPERATOR_LESS_THAN = 109;

    public static final int H_OPERATOR_GREATER_THAN = 110;

    public static final int H_OPERATOR_NOT_EQUALS = 111;

    public static final int H_OPERATOR_LESS_THAN_OR_EQUALS = 112;

    public static final int H_OPERATOR_GREATER_THAN_OR_EQUALS = 113;

    /**
     * The four leaf codes from here on are only accepted when hExpressionIsComposite reports
     * false; the same codes on a composite node fall through to ExceptionError.
     */
    public static final int H_OPERATOR_NUMBER = 114;

    public static final int H_OPERATOR_LABEL = 115;

    public static final int H_OPERATOR_NODE = 116;

    public static final int H_OPERATOR_BOOLEAN = 117;

    /**
     * For internal use only.
     */
    protected
    Expression() {}

    /**
     * Parse an expression from its text representation in the context of a model.
     *
     * @param    string expression text.
     * @param    context model in which the text is parsed.
     * @param    listener listener receiving parse messages.
     *
     * @return   expression, or <code>null</code> if the text is empty.
     * @throws ExceptionArgumentNotAlive if the model is not alive.
     * @throws ExceptionUsage if the text or the model is <code>null</code>.
     */
    public static Expression
    stringToExpression(String string, Model context, ParseListener listener) throws ExceptionGarveren {
        // Both null checks come first, so isAlive is never called on a null model, and a null
        // argument always yields ExceptionUsage even for a model that is not alive.
        if (string != null && context != null) {
            // Liveness is checked before the length, so an empty string against a dead model still
            // throws ExceptionArgumentNotAlive rather than returning null.
            if (context.isAlive())
                if (string.length() != 0)
                    return fromNativeToJava(HAPI.nativeHAPI.hStringParseExpression(string, context.modelPeer, listener));
                else
                    return null;
            else
                throw new ExceptionArgumentNotAlive();
        } else
            throw new ExceptionUsage("Argument is 'null'");
    }

    /**
     * For internal use.  Converts and then deletes the native expression.
     */
    private static
    Expression fromNativeToJava(long expression) throws ExceptionGarveren {
        // A nonzero handle is converted and then deleted in the finally block. The native tree is
        // released even when conversion of some subexpression throws.
        if (expression != 0)
            try {
                // Conversion reads the native tree and builds separate Java objects, which is why
                // the handle can be deleted right after.
                return Expression.hExpressionToExpression(expression);
            } finally {
                HAPI.nativeHAPI.hExpressionDelete(expression);
            }
        else {
            // A zero handle means the parse produced no tree, so the error reporting is handed to
            // ExceptionGarveren.throwException().
            ExceptionGarveren.throwException();
            // Reached only if the preceding call returns instead of throwing.
            return null;
        }
    }

    /**
     * For internal use.
     */
    protected static
    Expression hExpressionToExpression(long expression) throws ExceptionGarveren {
        // A zero handle converts to null instead of an exception.
        if (expression != 0) {
            int op;
            // The operator is read before the composite test, because both branches select their
            // subclass by this code.
            op = HAPI.nativeHAPI.hExpressionGetOperator(expression);
            ExceptionGarveren.throwException();
            // The result of hExpressionIsComposite decides between the operand-list path and the
            // leaf path. throwException() is called right after it as well as after
            // hExpressionGetOperator.
            if (HAPI.nativeHAPI.hExpressionIsComposite(expression)) {
                ExceptionGarveren.throwException();
                long operands = HAPI.nativeHAPI.hExpressionGetOperands(expression);
                if (operands == 0)
                    ExceptionGarveren.throwException();
                // Operands are converted depth first before the parent object exists. For a native
                // tree for a / (b + c), the Add node with operands b and c is built before the
                // Divide node receives the two-item list.
                ExpressionList args = Expression.hExpressionsToExpressions(operands);
                // Each case passes the freshly built list straight to the subclass constructor,
                // which keeps the elements without cloning them, so the list must not be reused
                // elsewhere.
                switch (op) {
                    case H_OPERATOR_NORMAL:
                        return new NormalDistribution(args);
                    case H_OPERATOR_LOGNORMAL:
                        return new LogNormalDistribution(args);
                    case H_OPERATOR_BETA:
                        return new BetaDistribution(args);
                    case H_OPERATOR_GAMMA:
                        return new GammaDistribution(args);
                    case H_OPERATOR_EXPONENTIAL:
                        return new ExponentialDistribution(args);
                    case H_OPERATOR_WEIBULL:
                        return new WeibullDistribution(args);
                    case H_OPERATOR_UNIFORM:
                        return new UniformDistribution(args);
                    case H_OPERATOR_TRIANGULAR:
                        return new TriangularDistribution(args);
                    case H_OPERATOR_PERT:
                        return new PERTDistribution(args);
                    case H_OPERATOR_BINOMIAL:
                        return new BinomialDistribution(args);
                    case H_OPERATOR_POISSON:
                        return new PoissonDistribution(args);
                    case H_OPERATOR_NEGATIVEBINOMIAL:
                        return new NegativeBinomialDistribution(args);
                    case H_OPERATOR_GEOMETRIC:
                        return new GeometricDistribution(args);
                    case H_OPERATOR_DISTRIBUTION:
                        return new DistributionDistribution(args);
                    case H_OPERATOR_NOISYOR:
                        return new NoisyOrDistribution(args);
                    case H_OPERATOR_TRUNCATE:
                        return new TruncateExpression(args);
                    case H_OPERATOR_AGGREGATE:
                        return new AggregateExpression(args);
                    case H_OPERATOR_PROBABILITY:
                        return new ProbabilityExpression(args);
                    case H_OPERATOR_VARIANCE:
                        return new VarianceExpression(args);
                    case H_OPERATOR_QUANTILE:
                        return new QuantileExpression(args);
                    case H_OPERATOR_MIN:
                        return new MinExpression(args);
                    case H_OPERATOR_MAX:
                        return new MaxExpression(args);
                    case H_OPERATOR_LOG:
                        return new LogExpression(args);
                    case H_OPERATOR_LOG2:
                        return new Log2Expression(args);
                    case H_OPERATOR_LOG10:
                        return new Log10Expression(args);
                    case H_OPERATOR_EXP:
                        return new ExpExpression(args);
                    case H_OPERATOR_SIN:
                        return new SinExpression(args);
                    case H_OPERATOR_COS:
                        return new CosExpression(args);
                    case H_OPERATOR_TAN:
                        return new TanExpression(args);
                    case H_OPERATOR_SINH:
                        return new SinhExpression(args);
                    case H_OPERATOR_COSH:
                        return new CoshExpression(args);
                    case H_OPERATOR_TANH:
                        return new TanhExpression(args);
                    case H_OPERATOR_SQRT:
                        return new SqrtExpression(args);
                    case H_OPERATOR_ABS:
                        return new AbsExpression(args);
                    case H_OPERATOR_FLOOR:
                        return new FloorExpression(args);
                    case H_OPERATOR_CEIL:
                        return new CeilExpression(args);
                    case H_OPERATOR_MOD:
                        return new ModExpression(args);
                    case H_OPERATOR_IF:
                        return new IfExpression(args);
                    case H_OPERATOR_AND:
                        return new AndExpression(args);
                    case H_OPERATOR_OR:
                        return new OrExpression(args);
                    case H_OPERATOR_NOT:
                        return new NotExpression(args);
                    case H_OPERATOR_ADD:
                        return new AddExpression(args);
                    case H_OPERATOR_SUBTRACT:
                        return new SubtractExpression(args);
                    case H_OPERATOR_MULTIPLY:
                        return new MultiplyExpression(args);
                    case H_OPERATOR_DIVIDE:
                        return new DivideExpression(args);
                    case H_OPERATOR_POWER:
                        return new PowerExpression(args);
                    case H_OPERATOR_NEGATE:
                        return new NegateExpression(args);
                    case H_OPERATOR_STATE_INDEX:
                        return new StateIndexExpression(args);
                    case H_OPERATOR_EQUALS:
                        return new EqualsExpression(args);
                    case H_OPERATOR_LESS_THAN:
                        return new LessThanExpression(args);
                    case H_OPERATOR_GREATER_THAN:
                        return new GreaterThanExpression(args);
                    case H_OPERATOR_NOT_EQUALS:
                        return new NotEqualsExpression(args);
                    case H_OPERATOR_LESS_THAN_OR_EQUALS:
                        return new LessThanOrEqualsExpression(args);
                    case H_OPERATOR_GREATER_THAN_OR_EQUALS:
                        return new GreaterThanOrEqualsExpression(args);
                    // A composite code with no matching case, for example a leaf code or an
                    // unknown number, raises ExceptionError instead of returning a generic object.
                    default:
                        throw new ExceptionError();
                }
            } else
                switch (op) {
                    // The number is read first and the error check follows, so a failed read
                    // surfaces as an exception rather than a NumberExpression holding an arbitrary
                    // value.
                    case H_OPERATOR_NUMBER: {
                        double number = HAPI.nativeHAPI.hExpressionGetNumber(expression);
                        ExceptionGarveren.throwException();
                        return new NumberExpression(number);
                    }
                    case H_OPERATOR_LABEL: {
                        String label = HAPI.nativeHAPI.hExpressionGetLabel(expression);
                        // A null label is the failure signal here, so the error check runs only in
                        // that case.
                        if (label == null)
                            ExceptionGarveren.throwException();
                        return new LabelExpression(label);
                    }
                    case H_OPERATOR_NODE: {
                        long node = HAPI.nativeHAPI.hExpressionGetNode(expression);
                        // The native node handle is mapped to its Java node object through
                        // Node.convert before being wrapped.
                        return new NodeExpression(Node.convert(node));
                    }
                    case H_OPERATOR_BOOLEAN: {
                        // A Boolean read has no out-of-band failure value, so the error check
                        // always follows it.
                        boolean b = HAPI.nativeHAPI.hExpressionGetBoolean(expression);
                        ExceptionGarveren.throwException();
                        return new BooleanExpression(b);
                    }
                    default:
                        throw new ExceptionError();
                }
        } else
            return null;
    }

    /**
     * Checks if expression is a CompositeExpression.
     */
    public
    boolean isCompositeExpression() {
        // Answer for any expression class that does not override this method.
        return false;
    }

    /**
     * Checks if expression is a constant expression.
     */
    public
    boolean isConstantExpression() {
        // Answer for any expression class that does not override this method.
        return false;
    }

    /**
     * Checks if expression is a NodeExpression.
     */
    public
    boolean isNodeExpression() {
        // Answer for any expression class that does not override this method.
        return false;
    }

    /**
     * Outputs an expression as text.
     */
    public
    String expressionToString() throws ExceptionGarveren {
        // toNative() builds the native form on every call, and the text is produced from that
        // form, which is then deleted.
        long nativeExpression = toNative();
        // The native form exists only for the length of this call; the finally block deletes it
        // whether or not building the text throws.
        try {
            // ExceptionGarveren.check receives the native text before it is returned, as in
            // getStateLabel.
            return ExceptionGarveren.check(HAPI.nativeHAPI.hExpressionToString(nativeExpression));
        } finally {
            // The zero test means a zero result from toNative is never passed to
            // hExpressionDelete.
            if (nativeExpression != 0)
                HAPI.nativeHAPI.hExpressionDelete(nativeExpression);
        }
    }

    /**
     * For internal use.  Converts a native list of expressions, which ends at the
     * first zero item.
     */
    private static
    ExpressionList hExpressionsToExpressions(long expressions) throws ExceptionGarveren {
        // Callers must pass a nonzero list handle; hExpressionToExpression only calls this after
        // getting the operands.
        assert expressions != 0;
        ExpressionList result = new ExpressionList();
        long expression;
        // Items are read by index until hListGetItem returns zero. For a native list holding A, B
        // and then a zero item, two operands are converted in that order, and an empty list yields
        // an empty ExpressionList.
        for (long i = 0; (expression = HAPI.nativeHAPI.hListGetItem(expressions, i)) != 0; i++)
            result.add(hExpressionToExpression(expression));
        return result;
    }

    /**
     * For internal use.
     */
    abstract protected
    long toNative() throws ExceptionGarveren;

    /**
     * Gets operator for this expression.
     */
    abstract
    public int getOperator();

    /**
     * Returns a clone of this {@code Expression}.  This implementation
     * simply returns the object on which it is invoked.
     *
     * @return <code>this</code>.
     */
    public
    Object clone() {
        // Cloning shares the instance rather than copying it, so the original and the clone are
        // the same object and a change seen through one is seen through the other.
        return this;
    }
}
