package unnamed;

/**
 * 函数引用实例
 * 
 */
public final class FunctionRef {

	/** 自由变量绑定表 */
	public Binding[] upvalues;

	/** 函数定义 */
	public FunctionDef definition;

	/** 上下文（用于查找静态变量和函数） */
	public DataTable env;

	/**
	 * 唯一的构造器
	 * 
	 * @param def
	 *            函数定义
	 * @param env
	 *            函数上下文
	 */
	public FunctionRef(FunctionDef def, DataTable env) {

		// Mount the function definition
		this.definition = def;

		// Mount the current context
		this.env = env;

		// Cache the binding table for free variables
		this.upvalues = new Binding[def.upvalueCount];
	}

	/**
	 * Stringify the function ref
	 */
	public final String toString() {

		// A function is named by its first local when it has one; otherwise by its hash code in
		// base 36.
		if (definition.localNames.length > 0)
			return "function " + definition.toString() + ":"
					+ definition.localNames[0];

		return "function[" + Integer.toString(hashCode(), 36) + "]";
	}

}
