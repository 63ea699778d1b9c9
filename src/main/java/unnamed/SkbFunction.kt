package unnamed

/**
 * 功能键函数定义
 */
data class SkbFunction(
    val name: String,
    val isKeep: Int = 1,
    val position: Int = 0
) {
    /**
     * Prints SkbFun rather than the class name, for example SkbFun(name=x, isKeep=1, position=0).
     */
    override fun toString(): String {
        return "SkbFun(name=$name, isKeep=$isKeep, position=$position)"
    }
}
