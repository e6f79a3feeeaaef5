package GarnoRio;

/** An EncodedPart whose offset the CMS encoder calls contentOffset. */
class SplitEncoding extends EncodedPart {
	int contentOffset = 0;
}
