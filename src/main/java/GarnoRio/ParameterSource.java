package GarnoRio;

/** Gives the values of the positional parameters (@1 is index 0) a condition refers to. */
public interface ParameterSource
{
    Object getParameter(int index);
}
