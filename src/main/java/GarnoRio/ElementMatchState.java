/*
 * Tracks a walk over elements for path matching. setNode records each visited node and counts
 * visits, both overall and those whose name fits the name held in pathBuffer. matches then tests a
 * target against a MatchCondition's name, position and filter. reset, also run by the constructor,
 * clears all of it.
 */
package GarnoRio;

class ElementMatchState {
   private Element node; // last node hit
   private Element element;
   private int index;
   private int count;
   private int matchCount;
   private ByteArrayBuffer pathBuffer;

   public ElementMatchState() {
      super();
      pathBuffer = new ByteArrayBuffer();
      reset();
   }

   public void reset() {
      pathBuffer.clear();
      count = 0;
      matchCount = 0;
      index = -1; // indicates not positioned on an index
      element = null;
      node = null;
   }

   public int getIndex() {
      return index;
   }

   public Element getElement() {
      return element;
   }

   public Element getNode() {
      return node;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public void setElement(Element element) {
      this.element = element;
   }

   public void setNode(Element node) {
      this.node = node;
      count++;
      // update the filtered count
      if (pathBuffer.length() > 0) {
         // matchCount only grows while pathBuffer holds a name; with an empty buffer it stays 0.
         if (matchesName(node, pathBuffer.getString())) {
            matchCount++;
         }
      }
   }

   public boolean matches(Element target, MatchCondition condition) {
      // The target must be the node last passed to setNode, or nothing else is checked.
      boolean result = node == target;
      if (result && condition.hasName()) {
         result = matchesName(target, condition.getName());
      }
      if (result && condition.hasPosition()) {
         if (!condition.hasName()) {
            // Counts are incremented in setNode before this test, so the first node visited has
            // position 1.
            result = count == condition.getPosition();
         } else {
            // With a name condition, the position counts only nodes whose names fit pathBuffer.
            result = matchCount == condition.getPosition();
         }
      }
      if (result && condition.hasFilter()) {
         result = condition.accepts(target);
      }

      return result;
   }

   /**
    * True on an exact name or a qualified name ending in ":" plus the name, so "ns:item" matches
    * "item".
    */
   private boolean matchesName(Element target, String name) {
      boolean result = false;
      ByteArrayBuffer testBuffer = new ByteArrayBuffer();; // desired name
      testBuffer.set(name);
      if (testBuffer.equals(target.getName())) {
         result = true;
      } else {
         // test whether the target name ends with ":" plus the desired name
         ByteArrayBuffer ba = new ByteArrayBuffer();
         ba.append(target.getName());
         ByteArrayBuffer qualName = new ByteArrayBuffer();
         qualName.append(":");
         qualName.append(testBuffer.getString());
         // The strict length check rejects ":item" itself, so at least one character must come
         // before the colon.
         if (qualName.length() < ba.length()) {
            result = (ba.endsWith(qualName.getString()));
         }
      }
      return result;
   }

}
