/*
 * Represents one frame of a script call stack whose slots are addressed relative to a base index
 * in the owning thread's shared value array. Every slot access, push and size adds base, and the
 * stack top is kept on the thread, so frames share one array. prepareCall must run after function,
 * base and argsCount are set. A frame counts as a script call when function is set and as native
 * otherwise.
 */
package unnamed;

/* Call stack frame */
public final class CallFrame {
   public Frame thread;
   public FunctionRef function;
   public ValueResolver nativeFunction;
   public int pc;
   public int base;
   int maxStackSize;
   public int argsCount;
   boolean hasVarArgs;
   public boolean suspended;
   boolean discarded;

   public CallFrame(Frame thread) {
      this.thread = thread;
   }

   public final void setSlot(int index, Object value) {
      this.thread.values[this.base + index] = value;
   }

   public final Object getSlot(int index) {
      return this.thread.values[this.base + index];
   }

   /**
    * The top is raised before the write so the new slot lies inside the frame's size.
    */
   public final int push(Object value) {
      int top = this.size();
      this.setStackTop(top + 1);
      this.setSlot(top, value);
      return 1;
   }

   public final void moveSlots(int from, int to, int count) {
      this.thread.moveValues(this.base + from, this.base + to, count);
   }

   /**
    * Both bounds are inclusive, and a from greater than to clears nothing.
    */
   public final void clearSlots(int from, int to) {
      while(from <= to) {
         this.thread.values[this.base + from] = null;
         ++from;
      }

   }

   /**
    * When the stack is smaller, the top grows to count and the clear range is empty; when larger,
    * slots from count up are nulled but the top is not lowered.
    */
   public final void reserve(int count) {
      if (this.size() < count) {
         this.setStackTop(count);
      }

      this.clearSlots(count, this.size() - 1);
   }

   public final void setStackTop(int top) {
      this.thread.setValueTop(this.base + top);
   }

   public final void dropBindings(int threshold) {
      this.thread.dropBindings(this.base + threshold);
   }

   public final int size() {
      return this.thread.valueTop - this.base;
   }

   public final void prepareCall() {
      if (this.isLua()) {
         this.pc = 0;
         if (this.function.definition.hasVarArgs) {
            // Example with 3 args and 1 parameter: base moves up by 3, and slot -3 (the first
            // argument) is copied to slot 0, so the extra arguments stay below the new base.
            this.base += this.argsCount;
            this.setStackTop(this.function.definition.maxStackSize);
            int count = Math.min(this.argsCount, this.function.definition.paramCount);
            this.moveSlots(-this.argsCount, 0, count);
         } else {
            this.setStackTop(this.function.definition.maxStackSize);
            // Nulls slots from paramCount through argsCount inclusive, so with 1 parameter and 3
            // args, slots 1 to 3 are wiped.
            this.clearSlots(this.function.definition.paramCount, this.argsCount);
         }
      }
   }

   /**
    * Script frames read the environment of their closure; native frames use the thread's.
    */
   public final DataTable getEnv() {
      if (this.isLua()) {
         return this.function.env;
      } else {
         return this.thread.env;
      }
   }

   public final boolean isNative() {
      return !this.isLua();
   }

   public final boolean isLua() {
      return this.function != null;
   }

   public final String toString() {
      if (this.function != null) {
         return (new StringBuffer()).append("Callframe at: ").append(this.function.toString()).toString();
      } else {
         return this.nativeFunction != null ? (new StringBuffer()).append("Callframe at: ").append(this.nativeFunction.toString()).toString() : super.toString();
      }
   }
}
