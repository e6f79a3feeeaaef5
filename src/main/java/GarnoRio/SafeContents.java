/*
 * DER encoder and decoder for a list of SafeBag entries: addBag collects bags, encode writes each
 * bag into a scratch buffer and wraps the result in this object's tag, and decode reads the tagged
 * content back into a new list of bags.
 */
package GarnoRio;

import java.util.Vector;

class SafeContents extends AbstractEncoder
{
	// ----------------------------------------------------------------
	// Private members
	// ----------------------------------------------------------------

	Vector bags = new Vector();
	
	// ----------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------
	
	public SafeContents()
	{
		// This tag is the one encode wraps the bag list in and the one checkTag compares against
		// in decode.
		tag = 48;
	}

	public void addBag(SafeBag bag)
	{
		bags.add(bag);
	}

	// ----------------------------------------------------------------
	// DER Encoder Methods
	// ----------------------------------------------------------------
	
	@Override
	public void encode(DerBuffer output) throws CompressionException
	{
		DerBuffer temp = new DerBuffer();
		for (int i = 0; i < bags.size(); i++)
		{
			// The raw Vector can hold any object, so each element is checked before the cast, and
			// a non-SafeBag aborts encoding with error 222.
			if (!(bags.get(i) instanceof SafeBag))
				throw new CompressionException(222,
					"Type validation error in SafeContents.");
			((SafeBag)bags.get(i)).encode(temp);
		}

		// Wrapping happens only after all bags are written, so the tag and length cover the whole
		// list.
		temp.wrap(tag);
		output.write(temp.getBuffer(),
			temp.getStart(), temp.getEnd(), temp.getCount());
	}

	@Override
	public void decode(DerBuffer input) throws CompressionException
	{
		DerBuffer content = input.readContent();
		checkTag(content);

		// Decoding replaces any bags added earlier instead of appending to them.
		bags = new Vector();

		while (!content.isAtEnd())
		{
			SafeBag bag = new SafeBag();
			// Each bag is switched to non-explicit before decode so that it is read from the
			// content the way this list stores it.
			bag.setExplicit(false);
			bag.decode(content);
			bags.add(bag);
		}

		// finish is called after the loop, once isAtEnd reports that every bag has been consumed.
		content.finish();
	}
}
