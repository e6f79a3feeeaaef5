/*
 * Hands out blocks of 12-byte units from one MemoryHeap and recycles them through one FreeList per
 * length class; slotLengths gives each class's length and slotIndex maps a unit count minus one to
 * a class. initialize lays out the area from start up to limit. Larger blocks grow up from
 * freeStart and single units come down from limit. findFreeBlock carves downward from freeEnd
 * toward the owner's textPointer once the lists run dry. allocate must precede initialize, and
 * flushMarker paces rebuildFreeLists, which coalesces and re-sorts the lists.
 */
package GarnoRio;

class PageAllocator
{
   public static int groupA = 4, groupB = 4, groupC = 4;

   /**
    * With the first three groups at 4 each this is (131 - 4 - 8 - 12) / 4 = 26, so groupTotal is
    * 38 classes.
    */
   public static int groupD = (0x83 - 1 * groupA - 2 * groupB - 3 * groupC) / 4;

   public static int unitSize = 12;
   public static int groupTotal = groupA + groupB + groupC + groupD;

   private int reservedSize = 0;

   public short[] slotLengths = new short[groupTotal];
   /**
    * Covers unit counts 1 to 128 (0x80), the largest piece rebuildFreeLists files.
    */
   public short[] slotIndex = new short[0x80];
   public MemoryHeap buffer;

   private AllocatorOwner parent;
   /**
    * Set to 0 by initialize and to 0x2000 by a rebuild; findFreeBlock decrements it each time
    * every list is exhausted and rebuilds once it reads 0.
    */
   public long flushMarker;

   public HeapPointer start, freeEnd, freeStart, limit;

   public FreeList[] slotStreams = new FreeList[groupTotal];

   public PageAllocator(AllocatorOwner parent)
   {
      this.parent = parent;
   }

   private void releaseBuffer()
   {
      if (reservedSize > 0)
      {
         reservedSize = 0;
         if (buffer != null)
            buffer = null;
      }
   }

   private long blockBytes(int units)
   {
      // 12 bytes per unit, kept unsigned; for example, 3 units span 36 bytes.
      return 0xFFFFFFFFL & (4 * units + 8 * units);
   }

   private void splitBlock(HeapPointer block, int from, int to)
   {
      // Shrinks a block from class from to class to and frees the tail; going from 10 to 4 units
      // leaves a 6-unit tail.
      int remaining = slotLengths[from] - slotLengths[to];

      HeapPointer remainder = block.copy();
      remainder.setAddress((int)(block.getAddress() + blockBytes(slotLengths[to])));
      int index;
      // With no exact class for the tail, the next smaller class's length is split off first and
      // the rest is filed alone; if the classes were 6 and 8, a 7-unit tail would become 6 plus 1.
      if (slotLengths[index = slotIndex[remaining - 1]] != remaining)
      {
         short length = slotLengths[--index];
         slotStreams[index].insert(remainder, length);
         remainder.move((int)blockBytes(length));
         remaining -= length;
      }
      slotStreams[slotIndex[remaining - 1]].insert(remainder, remaining);
   }
   
   public long unusedBytes()
   {
      // Starts from the reserved size and subtracts both unallocated gaps and every listed block,
      // sized as unitSize × class length × the list's stamp, which defragment lowers once per
      // unlinked block.
      long total = (long)(reservedSize - (limit.address - freeStart.address) - (freeEnd.address - parent.textPointer.address));
      for (long index = 0; index < groupTotal; index++)
         total -= unitSize * slotLengths[(int)index] * slotStreams[(int)index].getStamp();
      return total;
   }

   private void rebuildFreeLists()
   {
      MemoryBlock heapBlock = buffer.firstBlock();
      if (freeStart.getAddress() != limit.getAddress())
         freeStart.putChar('\0');

      MemoryBlock prevBlock = new MemoryBlock(heapBlock.heap, heapBlock.address);
      prevBlock.setNext((FreeList) null);
      
      // First pass: every block is drained from its list, zero-unit entries are dropped, and each
      // one absorbs the blocks right after it whose stamp has its low 16 bits set. It is then
      // chained after the heap's first block.
      for (int i = 0; i < groupTotal; i++)
      {
         while (slotStreams[i].hasNext())
         {
            MemoryBlock block = HeapPointer.asBlock(slotStreams[i].removeNext());
            if (block.getUnits() == 0L)
               continue;
            int address = block.address;
            // merge with the following blocks that are marked free
            while (true)
            {
               int nextAddress = (int)(address + block.getUnits() * 12L);
               MemoryBlock next = new MemoryBlock(block.heap, nextAddress);
               if ((next.getStamp() & 0xFFFFL) != 0xFFFFL)
                  break;
               block.setUnits(block.getUnits() + next.getUnits());
               // The absorbed neighbour drops to zero units, so it is skipped when drained from
               // its own list.
               next.setUnits(0L);
            }
            prevBlock.insertAfter(block);
            prevBlock = new MemoryBlock(block.heap, block.address);
         }
      }

      // Second pass: the chain is re-filed by class, with anything over 128 units cut into
      // 128-unit pieces on the last list; 300 units gives two 128-unit pieces and a 44-unit rest.
      while (heapBlock.hasNext())
      {
         MemoryBlock block = HeapPointer.asBlock(heapBlock.removeNext());
         int units = (int)block.getUnits();
         if (units == 0)
            continue;
         while (units > 0x80)
         {
            slotStreams[groupTotal - 1].insert(MemoryBlock.toPointer(block), 0x80);
            units -= 0x80;
            block = new MemoryBlock(block.heap, block.skipUnits(0x80));
         }
         int index;
         if (slotLengths[index = slotIndex[units - 1]] != units)
         {
            int rest = units - slotLengths[--index];
            MemoryBlock tail = new MemoryBlock(block.heap, block.address);
            tail.skipUnits(units - rest);
            slotStreams[rest - 1].insert(FreeList.toPointer(tail), rest);
         }
         slotStreams[index].insert(FreeList.toPointer(block), slotLengths[index]);
      }

      // Allows 0x2000 more exhausted searches in findFreeBlock before the next rebuild.
      flushMarker = 0x2000;
   }

   public void initialize()
   {
      for (int i = 0; i < slotStreams.length; i++)
         slotStreams[i] = new FreeList();

      parent.textPointer = start.copy();
      limit = new HeapPointer(buffer, start.getAddress() + reservedSize);
      // Seven eighths of the area, in whole units, is reserved below limit; for 1048576 bytes that
      // is 12 × (1048576 / 8 / 12 × 7) = 12 × 76454 = 917448 bytes.
      int spare = unitSize * (reservedSize / 8 / unitSize * 7);
      freeEnd = new HeapPointer(buffer, limit.getAddress() - spare);
      freeStart = freeEnd.copy();
      flushMarker = 0;
   }

   public boolean allocate(int megabytes)
   {
      // A repeat call with the same size keeps the heap; a new heap needs initialize again to set
      // up its pointers and lists.
      int bytes = megabytes << 20;
      if (reservedSize == bytes)
         return true;
      releaseBuffer();
      buffer = new MemoryHeap(bytes);
      start = new HeapPointer(buffer, MemoryHeap.baseOffset);
      reservedSize = bytes;
      return true;
   }

   private HeapPointer findFreeBlock(int slot)
   {
      int next = slot;

      // A zero marker forces a rebuild first, then the exact class is tried again.
      if (flushMarker == 0)
      {
         rebuildFreeLists();
         if (slotStreams[next].hasNext())
            return slotStreams[next].removeNext();
      }

      do
      {
         next++;
         // Past the last class, the marker drops and the block is carved down from freeEnd, but
         // only if more than its size remains above textPointer; otherwise null.
         if (next == groupTotal)
         {
            flushMarker--;
            int size = (int)blockBytes(slotLengths[slot]);
            if (freeEnd.getAddress() - parent.textPointer.getAddress() > size)
            {
               freeEnd.move(-size);
               return freeEnd.copy();
            }
            return null;
         }
      }
      while (!slotStreams[next].hasNext());
      // The first larger block found is cut down to the requested class and its tail freed.
      HeapPointer found = slotStreams[next].removeNext();
      splitBlock(found, next, slot);
      return found;
   }

   public HeapPointer acquireFromSlot(int size)
   {
      // Sources in order: the class list, then a bump from freeStart, then findFreeBlock.
      short index = slotIndex[size - 1];
      if (slotStreams[index].hasNext())
         return slotStreams[index].removeNext();
      HeapPointer block = freeStart.copy();
      freeStart.move((int)blockBytes(slotLengths[index]));
      // The bump stands only if the block ends at or before limit; otherwise it is undone.
      if (freeStart.getAddress() <= limit.getAddress())
         return block; 
      freeStart.move((int)(-blockBytes(slotLengths[index])));
      return findFreeBlock(index);
   }

   public HeapPointer acquireFromFree()
   {
      // Single units come off the top, moving limit down 12 bytes while space remains above
      // freeStart.
      if (limit.getAddress() != freeStart.getAddress())
      {
         limit.move(-unitSize);
         return limit.copy();
      }      
      if (slotStreams[0].hasNext())
         return slotStreams[0].removeNext();
      return findFreeBlock(0);
   }

   /**
    * Copies slot units as three ints each within the source heap; slot must be at least 1, since
    * the count is checked only after the first unit.
    */
   private void copyBlocks(HeapPointer dest, HeapPointer src, int slot)
   {
      MemoryHeap source = src.heap;
      int destPos = dest.address;
      int srcPos = src.address;
      do
      {
         source.putInt(destPos + 0, source.getInt(srcPos + 0));
         source.putInt(destPos + 4, source.getInt(srcPos + 4));
         source.putInt(destPos + 8, source.getInt(srcPos + 8));
         destPos += 12;
         srcPos += 12;
      }
      while (--slot != 0);
   }

   public HeapPointer mergeSlotUp(HeapPointer block, int slot)
   {
      short index = slotIndex[slot - 1];
      // If one more unit still maps to the same class, the block already has room and is returned
      // unchanged.
      if (index == slotIndex[slot - 1 + 1])
         return block;

      // Otherwise the contents move to a block one unit longer and the old one is freed; if none
      // is available, null is returned and the old block stays as it was.
      HeapPointer acquired = acquireFromSlot(slot + 1);
      if (acquired != null)
      {
         copyBlocks(acquired, block, slot);
         slotStreams[index].insert(block, slot);
      }
      return acquired;
   }

   public HeapPointer mergeSlots(HeapPointer block, int slot, int slot2)
   {
      short index = slotIndex[slot - 1];
      short index2 = slotIndex[slot2 - 1];
      if (index == index2)
         return block;
      // A listed block of the target class is preferred: slot2 units are copied into it and the
      // old block freed.
      if (slotStreams[index2].hasNext())
      {
         HeapPointer acquired = slotStreams[index2].removeNext();
         copyBlocks(acquired, block, slot2);
         slotStreams[index].insert(block, slotLengths[index]);
         return acquired;
      }
      // Otherwise the block is trimmed in place, which needs the target class to be shorter than
      // the current one.
      splitBlock(block, index, index2);
      return block;
   }

   public void releaseToSlot(HeapPointer block, int slot)
   {
      short index = slotIndex[slot - 1];
      slotStreams[index].insert(block, slotLengths[index]);
   }

   public void releaseNode(HeapPointer block)
   {
      // A unit at freeEnd is not listed: it is marked with all bits set and freeEnd moves up one
      // unit, widening the lower gap.
      if (block.address != freeEnd.address)
         slotStreams[0].insert(block, 1);
      else
      {
         block.heap.putInt(block.address, 0xFFFFFFFFL);
         freeEnd.move(unitSize);
      }
   }

   public void defragment()
   {
      int[] indices = new int[groupTotal];
      FreeList cursor;
      // Walks up from freeEnd over blocks whose stamp has its low 16 bits set, moving freeEnd past
      // each, counting them per class and clearing their stamp.
      while (((cursor = HeapPointer.asFreeList(freeEnd.copy())).getStamp() & 0xFFFFL) == 0xFFFFL)
      {
         MemoryBlock block = HeapPointer.asBlock(FreeList.toPointer(cursor));
         MemoryBlock following = new MemoryBlock(block.heap, block.address);
         following.skipUnits((int)following.getUnits());
         freeEnd.setAddress(following.address);
         indices[slotIndex[(int)(block.getUnits() - 1L)]]++;
         block.setStamp(0L);
      }

      // Then each list has as many zero-stamp entries unlinked as were counted, lowering the
      // list's stamp per unlink.
      for (int i = 0; i < groupTotal; i++)
      {
         FreeList stream = slotStreams[i];
         while (indices[i] != 0)
         {
            while (stream.next().getStamp() == 0)
            {
               stream.unlinkNext();
               slotStreams[i].setStamp(slotStreams[i].getStamp() - 1L);
               if (--indices[i] == 0)
                  break;
            }
            stream = stream.next();
         }
      }
   }

   public HeapPointer tryTrimSlot(HeapPointer block, int slot)
   {
      short index = slotIndex[slot - 1];
      // Applies when the block sits at or below freeEnd + 0x4000 and not above the list's first
      // block. The contents move into that free block, and the old spot is listed again, or
      // returned to the gap when it sits at freeEnd.
      if (block.address <= freeEnd.address + 0x4000 && block.address <= slotStreams[index].next().address)
      {
         HeapPointer trimmed = slotStreams[index].removeNext();
         copyBlocks(trimmed, block, slot);
         short length = slotLengths[index];
         if (block.address != freeEnd.address)
            slotStreams[index].insert(block, length);
         else
            freeEnd.move((int)blockBytes(length));
         return trimmed;
      }
      return block;
   }

}
