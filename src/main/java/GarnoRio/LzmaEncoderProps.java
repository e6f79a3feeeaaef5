package GarnoRio;

class LzmaEncoderProps extends EncoderPropsBase{
   public LzmaEncoderProps() {
      this.configure(27, 4, false);
      this.mode = 3;
   }
}
