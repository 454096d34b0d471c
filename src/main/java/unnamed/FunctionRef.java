package unnamed;

/**
 * 函数引用实例
 * 
 */
public final class FunctionRef {

	/** 自由变量绑定表 */
	public Binding[] frames;

	/** 函数定义 */
	public FunctionDef definition;

	/** 上下文（用于查找静态变量和函数） */
	public DataTable context;

	/**
	 * 唯一的构造器
	 * 
	 * @param fd
	 *            函数定义
	 * @param dt
	 *            函数上下文
	 */
	public FunctionRef(FunctionDef fd, DataTable dt) {

		// Mount the function definition
		this.definition = fd;

		// Mount the current context
		this.context = dt;

		// Cache the binding table for free variables
		this.frames = new Binding[fd.frameCount];
	}

	/**
	 * Stringify the function ref
	 */
	public final String toString() {

		if (definition.paramNames.length > 0)
			return "function " + definition.toString() + ":"
					+ definition.paramNames[0];

		return "function[" + Integer.toString(hashCode(), 36) + "]";
	}

}
