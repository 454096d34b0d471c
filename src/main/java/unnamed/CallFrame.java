package unnamed;

/* Call stack frame */
public final class CallFrame {
   public Frame vm;
   public FunctionRef function;
   public ValueResolver nativeFunction;
   public int pendingReturn;
   public int base;
   int localCount;
   public int argsCount;
   boolean hasVarArgs;
   public boolean suspended;
   boolean discarded;

   public CallFrame(Frame vm) {
      this.vm = vm;
   }

   public final void setSlot(int index, Object value) {
      this.vm.values[this.base + index] = value;
   }

   public final Object getSlot(int index) {
      return this.vm.values[this.base + index];
   }

   public final int push(Object value) {
      int top = this.size();
      this.setStackTop(top + 1);
      this.setSlot(top, value);
      return 1;
   }

   public final void moveSlots(int from, int to, int count) {
      this.vm.moveValues(this.base + from, this.base + to, count);
   }

   public final void clearSlots(int from, int to) {
      while(from <= to) {
         this.vm.values[this.base + from] = null;
         ++from;
      }

   }

   public final void reserve(int count) {
      if (this.size() < count) {
         this.setStackTop(count);
      }

      this.clearSlots(count, this.size() - 1);
   }

   public final void setStackTop(int top) {
      this.vm.setValueTop(this.base + top);
   }

   public final void setStackLimit(int limit) {
      this.vm.dropBindings(this.base + limit);
   }

   public final int size() {
      Frame frame;
      return (frame = this.vm).valueTop - this.base;
   }

   public final void restoreFrame() {
      if (this.hasCaller()) {
         this.pendingReturn = 0;
         if (this.function.definition.hasVarArgs) {
            this.base += this.argsCount;
            this.setStackTop(this.function.definition.localCount);
            int count = Math.min(this.argsCount, this.function.definition.paramCount);
            this.moveSlots(-this.argsCount, 0, count);
         } else {
            this.setStackTop(this.function.definition.localCount);
            this.clearSlots(this.function.definition.paramCount, this.argsCount);
         }
      }
   }

   public final DataTable getCode() {
      if (this.hasCaller()) {
         return this.function.context;
      } else {
         return this.vm.owner;
      }
   }

   public final boolean isTopLevel() {
      return !this.hasCaller();
   }

   public final boolean hasCaller() {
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
