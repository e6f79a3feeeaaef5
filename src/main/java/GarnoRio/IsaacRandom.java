/*
 * Produces a stream of 32-bit pseudo-random ints in batches of 256. The constructor scrambles the
 * 256-word memory table from fixed starting words and fills results once. next() hands out results
 * from the top index down and calls generate() to refill the whole batch when it runs out. seed()
 * XORs caller values into memory and regenerates at once, so seeding changes every later output.
 * memory, the two accumulators and counter carry over from batch to batch, so each batch depends
 * on all earlier ones.
 */
package GarnoRio;

// ISAAC-style pseudo-random number generator.
public class IsaacRandom
{
	/**
	 * Decremented before each read, so results[count] after the decrement is the value returned;
	 * 256 means a whole batch is unread.
	 */
	private int count;
	/**
	 * Output batch written by generate(); read by next() and by the seeded branch of mix().
	 */
	private int[] results = new int[256];
	/**
	 * Internal state table; generate() rewrites every entry each batch and seed() XORs into it.
	 */
	private int[] memory = new int[256];
	/**
	 * Accumulator that is shifted, XORed and added into at each step of generate(); it keeps its
	 * value between batches.
	 */
	private int mixA;
	/**
	 * Holds the previous output while generate() runs; each batch starts it increased by counter.
	 */
	private int mixB;
	/**
	 * Batch number, incremented and added to mixB at the start of each generate() call.
	 */
	private int counter;

	public IsaacRandom()
	{
		// With false, memory is filled from the fixed starting words alone; results is still all
		// zeros at this point.
		mix(false);
	}

	public int next()
	{
		// After construction count is 256, so the first call returns results[255] and calls walk
		// down to results[0]; the call after that sees 0, regenerates and returns results[255] of
		// the fresh batch.
		if (count-- == 0)
		{
			generate();
			count = 255;
		}
		return results[count];
	}

	public void seed(int[] seedValues)
	{
		// Seed words wrap modulo 256: with 300 values, value 256 is XORed into memory[0] along
		// with value 0. An empty array changes nothing but still triggers a new batch; null throws
		// NullPointerException on length.
		for (int idx = 0; idx < seedValues.length; idx++)
		{
			int slot = (idx % 256);
			int[] target = memory;
			target[slot] = (target[slot] ^ seedValues[idx]);
		}

		// count is set to 255 and next() decrements before reading, so the first value after
		// seeding is results[254].
		generate();
		count = 255;
	}

	private void mix(boolean useSeed)
	{
		int a = -1640531527;
		int b = -1640531527;
		int c = -1640531527;
		int d = -1640531527;
		int e = -1640531527;
		int f = -1640531527;
		int g = -1640531527;
		int h = -1640531527;

		// Four warm-up rounds of the eight-word shift/add/XOR mix run before any word is stored.
		for (int idx = 0; idx < 4; idx++)
		{
			a ^= b << 11;
			d += a;
			b += c;

			b ^= c >>> 2;
			e += b;
			c += d;

			c ^= d << 8;
			f += c;
			d += e;

			d ^= e >>> 16;
			g += d;
			e += f;

			e ^= f << 10;
			h += e;
			f += g;

			f ^= g >>> 4;
			a += f;
			g += h;

			g ^= h << 8;
			b += g;
			h += a;

			h ^= a >>> 9;
			c += h;
			a += b;
		}

		// The first pass adds results into the mixing words and stores them to memory; the second
		// repeats over memory itself, starting from the words left by the first pass.
		if (useSeed)
		{
			for (int idx = 0; idx < 256; idx += 8)
			{
				a += results[idx];
				b += results[(idx + 1)];
				c += results[(idx + 2)];
				d += results[(idx + 3)];
				e += results[(idx + 4)];
				f += results[(idx + 5)];
				g += results[(idx + 6)];
				h += results[(idx + 7)];

				a ^= b << 11;
				d += a;
				b += c;

				b ^= c >>> 2;
				e += b;
				c += d;

				c ^= d << 8;
				f += c;
				d += e;

				d ^= e >>> 16;
				g += d;
				e += f;

				e ^= f << 10;
				h += e;
				f += g;

				f ^= g >>> 4;
				a += f;
				g += h;

				g ^= h << 8;
				b += g;
				h += a;

				h ^= a >>> 9;
				c += h;
				a += b;

				memory[idx] = a;
				memory[(idx + 1)] = b;
				memory[(idx + 2)] = c;
				memory[(idx + 3)] = d;
				memory[(idx + 4)] = e;
				memory[(idx + 5)] = f;
				memory[(idx + 6)] = g;
				memory[(idx + 7)] = h;
			}

			for (int idx = 0; idx < 256; idx += 8)
			{
				a += memory[idx];
				b += memory[(idx + 1)];
				c += memory[(idx + 2)];
				d += memory[(idx + 3)];
				e += memory[(idx + 4)];
				f += memory[(idx + 5)];
				g += memory[(idx + 6)];
				h += memory[(idx + 7)];

				a ^= b << 11;
				d += a;
				b += c;

				b ^= c >>> 2;
				e += b;
				c += d;

				c ^= d << 8;
				f += c;
				d += e;

				d ^= e >>> 16;
				g += d;
				e += f;

				e ^= f << 10;
				h += e;
				f += g;

				f ^= g >>> 4;
				a += f;
				g += h;

				g ^= h << 8;
				b += g;
				h += a;

				h ^= a >>> 9;
				c += h;
				a += b;

				memory[idx] = a;
				memory[(idx + 1)] = b;
				memory[(idx + 2)] = c;
				memory[(idx + 3)] = d;
				memory[(idx + 4)] = e;
				memory[(idx + 5)] = f;
				memory[(idx + 6)] = g;
				memory[(idx + 7)] = h;
			}
		}
		else
		{
			// Without a seed, only the mixing words are stirred and written out, eight table
			// entries per step over 32 steps.
			for (int idx = 0; idx < 256; idx += 8)
			{
				a ^= b << 11;
				d += a;
				b += c;

				b ^= c >>> 2;
				e += b;
				c += d;

				c ^= d << 8;
				f += c;
				d += e;

				d ^= e >>> 16;
				g += d;
				e += f;

				e ^= f << 10;
				h += e;
				f += g;

				f ^= g >>> 4;
				a += f;
				g += h;

				g ^= h << 8;
				b += g;
				h += a;

				h ^= a >>> 9;
				c += h;
				a += b;

				memory[idx] = a;
				memory[(idx + 1)] = b;
				memory[(idx + 2)] = c;
				memory[(idx + 3)] = d;
				memory[(idx + 4)] = e;
				memory[(idx + 5)] = f;
				memory[(idx + 6)] = g;
				memory[(idx + 7)] = h;
			}

		}

		// Produces the first batch; count 256 lets next() return all 256 words of it, starting at
		// results[255].
		generate();
		count = 256;
	}

	private void generate()
	{
		// 1020 keeps bits 2–9, and the >>> 2 turns them into an index 0–255: for mem = 5, 5 & 1020
		// = 4 and 4 >>> 2 = 1, so memory[1] is read.
		int mask = 1020;

		counter++;
		mixB += counter;

		int x = 0;
		// The first loop rewrites entries 0–127 while y pulls from entries 128–255; the second
		// loop swaps the halves.
		int y = 128;

		while (x < 128)
		{
			int mem = memory[x];
			// The four steps per iteration shift mixA left 13, right 6, left 2 and right 16 in
			// turn, each followed by adding the opposite-half word.
			mixA ^= mixA << 13;
			mixA += memory[y];
			y++;

			// The new memory word is an indirect lookup plus both accumulators; the output then
			// comes from a second lookup indexed by bits 10–17 of that new word, plus the old
			// word.
			int mem1 = memory[((mem & mask) >>> 2)] + mixA + mixB;
			memory[x] = mem1;
			mixB = memory[(((mem1 >>> 8) & mask) >>> 2)] + mem;
			results[x] = mixB;
			x++;

			mem = memory[x];
			mixA ^= mixA >>> 6;
			mixA += memory[y];
			y++;

			mem1 = memory[((mem & mask) >>> 2)] + mixA + mixB;
			memory[x] = mem1;
			mixB = memory[(((mem1 >>> 8) & mask) >>> 2)] + mem;
			results[x] = mixB;
			x++;

			mem = memory[x];
			mixA ^= mixA << 2;
			mixA += memory[y];
			y++;

			mem1 = memory[((mem & mask) >>> 2)] + mixA + mixB;
			memory[x] = mem1;
			mixB = memory[(((mem1 >>> 8) & mask) >>> 2)] + mem;
			results[x] = mixB;
			x++;

			mem = memory[x];
			mixA ^= mixA >>> 16;
			mixA += memory[y];
			y++;

			mem1 = memory[((mem & mask) >>> 2)] + mixA + mixB;
			memory[x] = mem1;
			mixB = memory[(((mem1 >>> 8) & mask) >>> 2)] + mem;
			results[x] = mixB;
			x++;
		}

		// x carries on from 128; y restarts at 0 so the second half draws on the first half just
		// rewritten.
		y = 0;

		while (y < 128)
		{
			int mem = memory[x];
			mixA ^= mixA << 13;
			mixA += memory[y];
			y++;

			int mem1 = memory[((mem & mask) >>> 2)] + mixA + mixB;
			memory[x] = mem1;
			mixB = memory[(((mem1 >>> 8) & mask) >>> 2)] + mem;
			results[x] = mixB;
			x++;

			mem = memory[x];
			mixA ^= mixA >>> 6;
			mixA += memory[y];
			y++;

			mem1 = memory[((mem & mask) >>> 2)] + mixA + mixB;
			memory[x] = mem1;
			mixB = memory[(((mem1 >>> 8) & mask) >>> 2)] + mem;

			results[x] = mixB;
			x++;

			mem = memory[x];
			mixA ^= mixA << 2;
			mixA += memory[y];
			y++;

			mem1 = memory[((mem & mask) >>> 2)] + mixA + mixB;
			memory[x] = mem1;

			mixB = memory[(((mem1 >>> 8) & mask) >>> 2)] + mem;
			results[x] = mixB;
			x++;

			mem = memory[x];
			mixA ^= mixA >>> 16;
			mixA += memory[y];
			y++;

			mem1 = memory[((mem & mask) >>> 2)] + mixA + mixB;

			memory[x] = mem1;

			mixB = memory[(((mem1 >>> 8) & mask) >>> 2)] + mem;
			results[x] = mixB;
			x++;
		}
	}
}
